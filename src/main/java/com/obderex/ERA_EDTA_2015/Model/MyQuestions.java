/*
 * Plain data holder for a presentation's id, start and end times, title, Q&A option, available
 * value, and speaker id and name, each with a getter and setter and no checks.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * A presentation the user can ask about, with its speaker.
 */
public class MyQuestions {

	private int presentation_id;
	/**
	 * Both times are strings; nothing here parses them or checks that the end comes after the
	 * start.
	 */
	private String start_time;
	private String end_time;
	private String title;
	/**
	 * opt_q_a and available are plain ints with no values defined here; a field that was never set
	 * reads 0.
	 */
	private int opt_q_a;
	private int available;
	private int speaker_id;
	/**
	 * speaker_name is stored apart from speaker_id, so the two agree only if the caller sets both
	 * from the same speaker.
	 */
	private String speaker_name;

	public MyQuestions() {

	}

	public int getPresentation_id() {
		return presentation_id;
	}

	public void setPresentation_id(int presentation_id) {
		this.presentation_id = presentation_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getOpt_q_a() {
		return opt_q_a;
	}

	public void setOpt_q_a(int opt_q_a) {
		this.opt_q_a = opt_q_a;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public int getSpeaker_id() {
		return speaker_id;
	}

	public void setSpeaker_id(int speaker_id) {
		this.speaker_id = speaker_id;
	}

	public String getSpeaker_name() {
		return speaker_name;
	}

	public void setSpeaker_name(String speaker_name) {
		this.speaker_name = speaker_name;
	}

}
