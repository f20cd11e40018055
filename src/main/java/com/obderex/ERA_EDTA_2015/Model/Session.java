package com.obderex.ERA_EDTA_2015.Model;

/**
 * A session as getThatSession returns it: the same fields as Sessions, under the name its
 * readers use.
 */
public class Session extends Sessions {

	/**
	 * Adds no fields, so a Session can go wherever Sessions is expected.
	 */
	public Session() {

	}

}
