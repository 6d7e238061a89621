package com.britebex.wisespeeder.entity;

/**
 * 皮肤. A built-in skin has a drawable in res and its drawable name in name; a downloaded skin has
 * an id from the server and its image URL in images (res 0).
 */
public class SkinItem {

	private int id;
	private String name;
	public int res;
	public String images;

	public SkinItem(int res, String name) {
		this.res = res;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImages() {
		return images;
	}
}
