/*
 * ORMLite entity for one cached recommended app, stored in table recommendAppCache with a
 * generated id and url and name columns. The empty constructor lets ORMLite build instances when
 * reading rows.
 */
package com.britebex.wisespeeder.entity.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 首页推荐应用的缓存: 图片地址与名称
 */
@DatabaseTable(tableName = "recommendAppCache")
public class RecommendAppCache {
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "url")
	private String url;
	@DatabaseField(columnName = "name")
	private String name;

	public RecommendAppCache() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
