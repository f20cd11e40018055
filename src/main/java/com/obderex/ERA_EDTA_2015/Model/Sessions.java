/*
 * A mutable session record with a no-argument constructor, a getter and setter per field, and no
 * checks. Session extends it without adding fields, so both share this layout.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * One programme session from /sessions; chair holds the "keywords" column.
 */
public class Sessions {

	/**
	 * The three IDs default to 0 until set.
	 */
	private int session_id;
	private int venue_id;
	private int category_id;
	private String name;
	private String link;
	/**
	 * Times and day are kept as unparsed strings, and nothing checks that the start comes before
	 * the end.
	 */
	private String start_time;
	private String end_time;
	/**
	 * Both setChair and setKeywords write this field, so whichever is called last decides what
	 * getChair returns.
	 */
	private String chair;
	private String type;
	private String day;

	/**
	 * Creates an empty session: ints 0, strings null.
	 */
	public Sessions() {

	}

	public int getSession_id() {
		return session_id;
	}

	public void setSession_id(int session_id) {
		this.session_id = session_id;
	}

	public int getVenue_id() {
		return venue_id;
	}

	public void setVenue_id(int venue_id) {
		this.venue_id = venue_id;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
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

	public String getChair() {
		return chair;
	}

	public void setChair(String chair) {
		this.chair = chair;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	/**
	 * The chair text is stored in the "keywords" column, so both names set the same field.
	 */
	public void setKeywords(String keywords) {
		this.chair = keywords;
	}

}
