package com.fenletia.utility;

import java.io.Serializable;

/**
 * One photo of an online album: the album's name and photo count, and the photo's URL. Lists of
 * these travel in Intents, so it is Serializable.
 */
public class Album_Info implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String count;
	private String pic_url;

	public Album_Info(String name, String count, String pic_url) {
		this.name = name;
		this.count = count;
		this.pic_url = pic_url;
	}

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	public String getPic_url() {
		return pic_url;
	}
}
