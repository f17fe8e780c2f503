package com.fenletia.adapter;

/**
 * Distinct keys for the reorder grid, one per chosen photo. A tap stops adding at 50 photos, but
 * a download still on its way can add one more, so there are 51 keys.
 */
public class Items {

	public static final String[] PHOTO_KEYS = new String[51];

	static {
		for (int i = 0; i < PHOTO_KEYS.length; i++) {
			PHOTO_KEYS[i] = "Photo " + (i + 1);
		}
	}
}
