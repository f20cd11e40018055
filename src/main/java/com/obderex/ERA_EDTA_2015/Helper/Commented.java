/*
 * Declares an empty public class with no fields, methods or behaviour of its own.
 */
package com.obderex.ERA_EDTA_2015.Helper;

public class Commented
{
	
}
