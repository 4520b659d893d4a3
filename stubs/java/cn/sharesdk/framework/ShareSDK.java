// Stand-in for ShareSDK's platform registry: the platforms the app signs in with.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	public static Platform getPlatform(String name) {
		return SinaWeibo.NAME.equals(name) ? new SinaWeibo() : Wechat.NAME.equals(name) ? new Wechat() : null;
	}
}
