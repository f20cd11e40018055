/*
 * Plain data holder for one e-point action's slug, title, points and done value, each with a
 * getter and setter.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * One e-point action; every value is kept as text.
 */
public class EarnEPoints {

	private String slug;
	private String title;
	/**
	 * points and done are strings, so arithmetic or true/false tests need the caller to parse
	 * them.
	 */
	private String points;
	private String done;

	public EarnEPoints() {

	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getDone() {
		return done;
	}

	public void setDone(String done) {
		this.done = done;
	}

}
