/*
 * A plain mutable record of one posted question or answer. It has a no-argument constructor, one
 * getter and setter per field, and no other logic. Nothing is validated, so every value stays
 * exactly as last set.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * One question or answer posted on a presentation.
 */
public class PresentationQandA {

	/**
	 * Numeric IDs start at 0 and strings at null until their setters run.
	 */
	private int id;
	private int user_id;
	private int presentation_id;
	private String subject;
	private String content;
	/**
	 * Read, sent and trashed are plain ints, and the class imposes no range on them.
	 */
	private int read;
	private int sent;
	private int trashed;
	/**
	 * The author's names sit beside user_id, and nothing checks that they belong to that user.
	 */
	private String user_first_name;
	private String user_last_name;

	public PresentationQandA() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getPresentation_id() {
		return presentation_id;
	}

	public void setPresentation_id(int presentation_id) {
		this.presentation_id = presentation_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public int getTrashed() {
		return trashed;
	}

	public void setTrashed(int trashed) {
		this.trashed = trashed;
	}

	public String getUser_first_name() {
		return user_first_name;
	}

	public void setUser_first_name(String user_first_name) {
		this.user_first_name = user_first_name;
	}

	public String getUser_last_name() {
		return user_last_name;
	}

	public void setUser_last_name(String user_last_name) {
		this.user_last_name = user_last_name;
	}

}
