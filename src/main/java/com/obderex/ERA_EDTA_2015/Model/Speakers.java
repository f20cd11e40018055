/*
 * A mutable speaker record with a plain getter and setter for each field. The int ID defaults to
 * 0, and the first and last names stay null until set.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * One speaker from /speakers.
 */
public class Speakers {

	private int speaker_id;
	private String name;
	private String last_name;

	public Speakers() {

	}

	public int getSpeaker_id() {
		return speaker_id;
	}

	public void setSpeaker_id(int speaker_id) {
		this.speaker_id = speaker_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

}
