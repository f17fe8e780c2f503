package com.fenletia.utility;

/**
 * One device image: its folder (bucket) name, its file path, and its number inside the folder.
 */
public class Bean {

	private String bucket_name;
	private String data;
	private int image_count;

	public Bean(String bucket_name, String data, int image_count) {
		this.bucket_name = bucket_name;
		this.data = data;
		this.image_count = image_count;
	}

	public String getBucket_name() {
		return bucket_name;
	}

	public String getData() {
		return data;
	}

	public int getImage_count() {
		return image_count;
	}
}
