/*
 * Data holder for a venue: an id, a name, a capacity, x and y coordinates kept as strings, and a
 * floor label.
 */
package com.obderex.ERA_EDTA_2015.Model;

public class Venues {

	private int venue_id;
	private String name;
	private int capacity;
	/**
	 * Coordinates are stored as text and never parsed, so any string is accepted.
	 */
	private String coordX;
	private String coordY;
	private String floor;

	public Venues() {

	}

	/**
	 * Package-private and leaves venue_id at zero; setVenue_id can fill it in later.
	 */
	Venues(String name, int capacity, String coordX, String coordY,
		   String floor) {
		this.name = name;
		this.capacity = capacity;
		this.coordX = coordX;
		this.coordY = coordY;
		this.floor = floor;
	}

	/**
	 * Also package-private, so code outside this package builds venues only through the no-arg
	 * constructor and the setters.
	 */
	Venues(int venue_id, String name, int capacity, String coordX,
		   String coordY, String floor) {
		this.venue_id = venue_id;
		this.name = name;
		this.capacity = capacity;
		this.coordX = coordX;
		this.coordY = coordY;
		this.floor = floor;
	}

	public int getVenue_id() {
		return venue_id;
	}

	public void setVenue_id(int venue_id) {
		this.venue_id = venue_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public String getCoordX() {
		return coordX;
	}

	/**
	 * Writes coordX, whatever the parameter is called.
	 */
	public void setCoordX(String longitude) {
		this.coordX = longitude;
	}

	public String getCoordY() {
		return coordY;
	}

	public void setCoordY(String coordY) {
		this.coordY = coordY;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

}
