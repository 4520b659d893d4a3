/*
 * Wraps the private "config" SharedPreferences with typed getters and setters. Each put writes
 * with commit, and ClearConfig removes every key at once.
 */
package teldaren.alvobex.com.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings and login.
 */
public class MyShared {
	private SharedPreferences sp;

	public MyShared(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is stored by the time the call returns.
		sp.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void ClearConfig() {
		sp.edit().clear().commit();
	}
}
