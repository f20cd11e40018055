/*
 * Plain data holder for an exhibitor's id, name, description, logo and website, with a getter and
 * setter per field and no checks on any of them.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * One exhibitor from /exhibitors; logo is the URL of its image.
 */
public class Exhibitors {

	private int exhibitor_id;
	private String name;
	private String description;
	private String logo;
	/**
	 * Like logo, website is a plain string; nothing here checks that it is a valid URL.
	 */
	private String website;

	public Exhibitors() {

	}

	public int getExhibitor_id() {
		return exhibitor_id;
	}

	public void setExhibitor_id(int exhibitor_id) {
		this.exhibitor_id = exhibitor_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

}
