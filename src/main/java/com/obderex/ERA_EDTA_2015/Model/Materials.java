/*
 * Plain data holder for a material's id, type, title and the id of its talk, each with a getter
 * and setter.
 */
package com.obderex.ERA_EDTA_2015.Model;

/**
 * One e-material file of a talk.
 */
public class Materials {

	private int material_id;
	/**
	 * type is a bare int code; no values for it are defined here.
	 */
	private int type;
	private String title;
	private int talk_id;

	public Materials() {

	}

	public int getMaterial_id() {
		return material_id;
	}

	public void setMaterial_id(int material_id) {
		this.material_id = material_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTalk_id() {
		return talk_id;
	}

	public void setTalk_id(int talk_id) {
		this.talk_id = talk_id;
	}

}
