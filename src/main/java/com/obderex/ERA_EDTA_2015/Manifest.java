/*
 * Holds the application's custom permission name as a string constant.
 */
package com.obderex.ERA_EDTA_2015;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.obderex.ERA_EDTA_2015.permission.C2D_MESSAGE";
	}
}
