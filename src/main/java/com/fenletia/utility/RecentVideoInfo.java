package com.fenletia.utility;

import android.graphics.Bitmap;

/**
 * One made video as the media store lists it: its path, its thumbnail and its media store id.
 */
public class RecentVideoInfo {

	private String video_path;
	private Bitmap thumb;
	private boolean checked;
	private long id;

	public RecentVideoInfo(String video_path, Bitmap thumb, boolean checked, long id) {
		this.video_path = video_path;
		this.thumb = thumb;
		this.checked = checked;
		this.id = id;
	}

	public String getVideo_path() {
		return video_path;
	}

	public void setVideo_path(String video_path) {
		this.video_path = video_path;
	}

	public Bitmap getThumb() {
		return thumb;
	}

	public long getId() {
		return id;
	}
}
