package teldaren.alvobex.com.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One member's skin test results, kept apart from other members' by the member number.
 */
public class Shared_Skin {
	private SharedPreferences sp;

	public Shared_Skin(Context context, String cstmNo) {
		// Each member number gets its own file; for example, 123 gives "skin_123".
		sp = context.getSharedPreferences("skin_" + cstmNo, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes to disk on the calling thread before returning.
		sp.edit().putString(key, value).commit();
	}
}
