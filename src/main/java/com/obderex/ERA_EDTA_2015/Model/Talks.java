/*
 * Mutable data holder for one talk. It keeps ids that link the talk to a speaker and a session, a
 * title, start and end times as text, and material, slide and webcast strings. It also keeps
 * several int-valued fields about availability, interest and Q&A. The full constructor fills every
 * field but speakerName, which is set on its own, and the getters return what was stored.
 */
package com.obderex.ERA_EDTA_2015.Model;

public class Talks {

	private int talk_id;
	private String material_url;
	/**
	 * Position value supplied by the caller; nothing here keeps it unique or in sequence.
	 */
	private int order_no;
	private String start_time;
	private String end_time;
	private int speaker_id;
	private int session_id;
	private String title;
	/**
	 * These int fields accept any value; nothing limits them to zero or one.
	 */
	private int available_as_emat;
	private int available_ndt;
	private int shire_interest;
	private String slide_code;
	private String webcast_code;
	private int allow_q_a;

	/**
	 * Not filled by either constructor, so it stays null until setSpeakerName is called.
	 */
	private String speakerName;

	/**
	 * Leaves ints at zero and strings, speakerName included, null until the setters run.
	 */
	public Talks() {

	}

	/**
	 * Assigns the fields in parameter order without checks, so nulls, negative ids or empty titles
	 * are stored as given.
	 */
	public Talks(int talk_id, String material_url, int order_no,
                 String start_time, String end_time, int speaker_id, int session_id, String title,
                 int available_as_emat, int available_ndt, int shire_interest, String slide_code,
                 String webcast_code, int allow_q_a) {
		this.talk_id = talk_id;
		this.material_url = material_url;
		this.order_no = order_no;
		// Start and end times are plain strings, so nothing checks that end follows start or that
		// either parses as a time.
		this.start_time = start_time;
		this.end_time = end_time;
		this.speaker_id = speaker_id;
		this.session_id = session_id;
		this.title = title;
		this.available_as_emat = available_as_emat;
		this.available_ndt = available_ndt;
		this.shire_interest = shire_interest;
		this.slide_code = slide_code;
		this.webcast_code = webcast_code;
		this.allow_q_a = allow_q_a;
	}

	public int getTalk_id() {
		return talk_id;
	}

	public void setTalk_id(int talk_id) {
		this.talk_id = talk_id;
	}

	public String getMaterial_url() {
		return material_url;
	}

	public void setMaterial_url(String material_url) {
		this.material_url = material_url;
	}

	public int getOrder_no() {
		return order_no;
	}

	public void setOrder_no(int order_no) {
		this.order_no = order_no;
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

	public int getSpeaker_id() {
		return speaker_id;
	}

	public void setSpeaker_id(int speaker_id) {
		this.speaker_id = speaker_id;
	}

	public int getSession_id() {
		return session_id;
	}

	public void setSession_id(int session_id) {
		this.session_id = session_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAvailable_as_emat() {
		return available_as_emat;
	}

	public void setAvailable_as_emat(int available_as_emat) {
		this.available_as_emat = available_as_emat;
	}

	public int getAvailable_ndt() {
		return available_ndt;
	}

	public void setAvailable_ndt(int available_ndt) {
		this.available_ndt = available_ndt;
	}

	public int getShire_interest() {
		return shire_interest;
	}

	public void setShire_interest(int shire_interest) {
		this.shire_interest = shire_interest;
	}

	public String getSlide_code() {
		return slide_code;
	}

	public void setSlide_code(String slide_code) {
		this.slide_code = slide_code;
	}

	public String getWebcast_code() {
		return webcast_code;
	}

	public void setWebcast_code(String webcast_code) {
		this.webcast_code = webcast_code;
	}

	public int getAllow_q_a() {
		return allow_q_a;
	}

	public void setAllow_q_a(int allow_q_a) {
		this.allow_q_a = allow_q_a;
	}

	public String getSpeakerName() {
		return speakerName;
	}

	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}

}
