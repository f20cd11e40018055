package com.obderex.ERA_EDTA_2015.Model;

/**
 * The id of a session the user attended (or rated fully).
 */
public class AttendedSessions {

	/**
	 * 0 until set.
	 */
	private int session_id;

	public AttendedSessions() {

	}

	public int getSession_id() {
		return session_id;
	}

	public void setSession_id(int session_id) {
		this.session_id = session_id;
	}

}
