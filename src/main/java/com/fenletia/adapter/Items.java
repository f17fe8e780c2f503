package com.fenletia.adapter;

/**
 * Distinct keys for the reorder grid, one per chosen photo. A tap stops adding at 50 photos, but
 * a download still on its way can add one more, so there are 51 keys.
 */
public class Items {

	public static final String[] sCheeseStrings1 = new String[51];

	static {
		for (int i = 0; i < sCheeseStrings1.length; i++) {
			sCheeseStrings1[i] = "Photo " + (i + 1);
		}
	}
}
