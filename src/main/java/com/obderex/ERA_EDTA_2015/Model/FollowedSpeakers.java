/*
 * Plain data holder pairing a speaker id with a name, each with its own getter and setter.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * A speaker the user follows (profile/subscribedTo).
 */
public class FollowedSpeakers {

	private int speaker_id;
	private String name;

	public FollowedSpeakers() {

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

}
