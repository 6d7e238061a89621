/*
 * Plain data holder for a recommended app: id, name, images string and url.
 */
package com.britebex.wisespeeder.entity;

public class RecommendApp {

	public int id;
	public String name;
	public String images;
	public String url;

}
