/*
 * Plain data holder for a booth: an id, its coordinates, an exhibitor id and a name, each with a
 * getter and setter and no checks.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * One exhibition booth from /locations?booth.
 */
public class Booths {

	private int booth_id;
	/**
	 * Both coordinates stay strings; nothing here parses or validates them.
	 */
	private String coord_x;
	private String coord_y;
	private int exhibitor_id;
	private String name;

	public Booths() {

	}

	public int getBooth_id() {
		return booth_id;
	}

	public void setBooth_id(int booth_id) {
		this.booth_id = booth_id;
	}

	public String getCoord_x() {
		return coord_x;
	}

	public void setCoord_x(String coord_x) {
		this.coord_x = coord_x;
	}

	public String getCoord_y() {
		return coord_y;
	}

	public void setCoord_y(String coord_y) {
		this.coord_y = coord_y;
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

}
