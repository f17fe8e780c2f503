package com.fenletia.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "Facebook_Preferences" store. Every instance reads and writes the same file,
 * so values stored through one instance are visible through any other.
 */
public class FacebookSession {
	
	/* ********************************************** Facebook API Constants *************************************************** */
	private static final String SHARED = "Facebook_Preferences";
	private static final String API_ACCESS_TOKEN = "access_token";
	private static final String API_USERNAME = "username";
	private static final String API_ID = "id";
	private static final String API_USER_PICTURE = "user_picture";
	
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;
	
	public FacebookSession(Context context)
	{
		sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		// One editor is kept and reused. Each store, set and reset method commits it synchronously
		// before returning.
		editor = sharedPref.edit();
	}
	
	/**
	 * This method stores details into the prefrences.
	 * @param access_token
	 * @param id
	 * @param username
	 * @param user_picture
	 */
	public void storeAccessToken(String access_token,String id,String username,String user_picture)
	{
		editor.putString(API_ID, id);
		editor.putString(API_USER_PICTURE,user_picture);
		editor.putString(API_ACCESS_TOKEN, access_token);
		editor.putString(API_USERNAME, username);
		editor.commit();
	}
	/**
	 * This method stores access_token when user login with authenticate
	 * @param access_token
	 */
	public void storeAccessToken(String access_token)
	{
		// Only the token is replaced; id, username and picture keep whatever was stored earlier.
		editor.putString(API_ACCESS_TOKEN, access_token);
		editor.commit();
	}
	/**
	 * This method reset all details from the session
	 */
	public void resetAccessToken()
	{
		// Putting null removes the key, so after a reset every getter returns its null default.
		editor.putString(API_ID,null);
		editor.putString(API_ACCESS_TOKEN, null);
		editor.putString(API_USERNAME, null);
		editor.putString(API_USER_PICTURE, null);
		editor.commit();
	}
	/**
	 * This method returns username 
	 * @return
	 */
	public String getUsername()
	{
		// Null until a username has been stored, and again after a reset.
		return sharedPref.getString(API_USERNAME, null);
	}
	/**
	 * This method return user id
	 * @return
	 */
	public String getId()
	{
		return sharedPref.getString(API_ID, null);
	}
	/**
	 * This method return access_token from the session
	 * @return
	 */
	public String getAccessToken()
	{
		return sharedPref.getString(API_ACCESS_TOKEN, null);
	}
	/**
	 * This method return user image path
	 * @return
	 */
	public String getUserPicture()
	{
		return sharedPref.getString(API_USER_PICTURE, null);
	}
	/**
	 * This method sets user picture path
	 * @param user_picture
	 */
	public void setUserPicture(String user_picture)
	{
		editor.putString(API_USER_PICTURE,user_picture);
		editor.commit();
	}
}
