// Stand-in for MobTech's SDK entry point (sign-in services are not rebuilt here): nothing to set up.
package com.mob;

import android.content.Context;

public class MobSDK {
	public static void init(Context context) {
	}
}
