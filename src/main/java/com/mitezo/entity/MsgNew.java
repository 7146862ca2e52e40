/*
 * One news item carried in a news message: id, title, description, link URL, picture URL and
 * author.
 */
package com.mitezo.entity;

public class MsgNew {
	public String id;
	public String title;
	public String description;
	public String url;
	public String pictureUrl;
	public String author;

	public MsgNew(){}

	/**
	 * The parameter order puts author before url, unlike the field order.
	 */
	public MsgNew(String id, String title, String description, String author, String url, String pictureUrl) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.url = url;
		this.author = author;
		this.pictureUrl = pictureUrl;
	}

	public Content toContent() {
		return null;
	}
}
