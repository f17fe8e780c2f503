package com.fenletia.videomaker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps Instagram's access token in the private "Instagram_Preferences" store, as FacebookSession
 * keeps Facebook's. Sign-in stores it; UserPosts reads it.
 */
public class InstagramSession {

	private static final String SHARED = "Instagram_Preferences";
	private static final String API_ACCESS_TOKEN = "access_token";

	private SharedPreferences sharedPref;

	public InstagramSession(Context context) {
		sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
	}

	public void storeAccessToken(String access_token) {
		sharedPref.edit().putString(API_ACCESS_TOKEN, access_token).commit();
	}

	/** Null until sign-in has stored a token. */
	public String getAccessToken() {
		return sharedPref.getString(API_ACCESS_TOKEN, null);
	}
}
