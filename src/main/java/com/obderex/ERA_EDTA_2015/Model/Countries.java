/*
 * Plain data holder for a country's id, name, area and code, each set and read without any checks.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * One country; code is kept in the area_code column.
 */
public class Countries {

	private int country_id;
	private String name;
	/**
	 * area and code are separate strings, each stored exactly as given.
	 */
	private String area;
	private String code;

	public Countries() {

	}

	public int getCountry_id() {
		return country_id;
	}

	public void setCountry_id(int country_id) {
		this.country_id = country_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
