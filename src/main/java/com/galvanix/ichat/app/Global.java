/*
 * Holds the logged-in user in a static field, backed by a private SharedPreferences file named by
 * MODEL_KEY with one string entry per User field. getCurrentUser refills the cached object from
 * that file on every call, so stored entries always win over in-memory edits. setCurrentUser
 * writes a user's fields there with a blocking commit. Every method reaches the store through
 * MChatApplication.getInstance(), so that instance must exist first.
 */
package com.galvanix.ichat.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvanix.ichat.bean.User;

public class Global 
{
	/**
	 * One shared object whose fields getCurrentUser overwrites in place, so a reference kept by a
	 * caller changes on the next read.
	 */
	private static User user;
	
	static final String MODEL_KEY = "CURRENT_USER";
	
	static final String KEY_USER_ACCOUNT = "KEY_USER_ACCOUNT";
	static final String KEY_USER_PASSWORD = "KEY_USER_PASSWORD";
	static final String KEY_USER_NAME = "KEY_USER_NAME";
	static final String KEY_USER_EMAIL = "KEY_USER_EMAIL";
	static final String KEY_USER_MOBILE = "KEY_USER_MOBILE";
	static final String KEY_USER_ICON = "KEY_USER_ICON";
	static final String KEY_USER_MOTTO = "KEY_USER_MOTTO";
	static final String KEY_USER_LONGITUDE = "KEY_USER_LONGITUDE";
	static final String KEY_USER_LATITUDE = "KEY_USER_LATITUDE";
	static final String KEY_USER_LOCATION = "KEY_USER_LOCATION";
	static final String KEY_USER_DEPARMENTID = "KEY_USER_DEPARMENTID";
	static final String KEY_USER_RID = "KEY_USER_RID";
	
	
	/**
	 * 获取当前登陆的用户对象
	 */
	public static User getCurrentUser()
    {
    	if(user == null)
    	{
    		user = new User();
    	}
    	
    	
    	SharedPreferences sp =MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);
    	user.account = sp.getString(KEY_USER_ACCOUNT, null);
    	user.password  = sp.getString(KEY_USER_PASSWORD, null);
		user.name = sp.getString(KEY_USER_NAME, null);
		user.email = sp.getString(KEY_USER_EMAIL, null);
		user.mobile = sp.getString(KEY_USER_MOBILE, null);
		user.icon = sp.getString(KEY_USER_ICON, null);
		user.motto = sp.getString(KEY_USER_MOTTO, null);
		user.longitude = sp.getString(KEY_USER_LONGITUDE, null);
	    user.latitude = sp.getString(KEY_USER_LATITUDE, null);
		user.location = sp.getString(KEY_USER_LOCATION, null);
		user.departmentId=sp.getString(KEY_USER_DEPARMENTID, null);
		user.rid=sp.getString(KEY_USER_RID, null);
    	// The stored account decides login state. With no account entry this returns null, even
    	// though the cached object has still been refilled with nulls.
    	return user.account != null ?user:null;
    }
    
    
	/**
	 * 设置当前登陆用户对象  
	 */
    public static void setCurrentUser(User u)
    {
    	// Null is ignored and the stored user stays as it was, so this call cannot be used to
    	// clear the login.
    	if(u == null)
    	{
    		return;
    	}
    	user = u;

    	SharedPreferences sp =MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);
    	// The password entry is removed rather than written, so the next getCurrentUser yields a
    	// null password. A null field passed to putString also drops its entry.
    	sp.edit().putString(KEY_USER_ACCOUNT, user.account)
				 .remove(KEY_USER_PASSWORD)
				 .putString(KEY_USER_NAME, user.name)
				 .putString(KEY_USER_EMAIL, user.email)
				 .putString(KEY_USER_MOBILE, user.mobile)
				 .putString(KEY_USER_ICON, user.icon)
				 .putString(KEY_USER_MOTTO, user.motto)
				 .putString(KEY_USER_LONGITUDE, user.longitude)
				 .putString(KEY_USER_LATITUDE, user.latitude)
				 .putString(KEY_USER_LOCATION, user.location)
				 .putString(KEY_USER_DEPARMENTID, user.departmentId)
				 .putString(KEY_USER_RID, user.rid)
				 .commit();
    }
    
    /**
     * Drops only the stored password. Other entries, and the password still held by the cached
     * object, stay until the next getCurrentUser.
     */
    public static void removePassword()
    {

    	SharedPreferences sp =MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);
    	sp.edit().remove(KEY_USER_PASSWORD).commit();
    }
    
   
}
