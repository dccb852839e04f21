/*
 * Loads the native auth library at class initialization and exposes one native key call.
 */
package com.galvanix.ichat.jni;

import android.content.Context;

public class JNI {

	static{
		System.loadLibrary("auth");
	}
	
	public native String getAuthKey(Context context);
}
