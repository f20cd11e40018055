/*
 * Plain data holder for a category's id, colour and name, with a getter and setter for each and no
 * validation.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * One session category; color is a hex colour text.
 */
public class Categories {

	private int category_id;
	/**
	 * Stored as given; nothing here checks its hex form.
	 */
	private String color;
	private String name;

	public Categories() {

	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
