/*
 * Stand-in for ShareSDK (cn.sharesdk), a sign-in and share service no registry serves:
 * hands out one Platform per name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		if (platforms.isEmpty()) {
			for (Platform p : new Platform[] { new SinaWeibo(), new QQ(), new QZone(), new Wechat(), new WechatMoments() }) {
				platforms.put(p.getName(), p);
			}
		}
		return platforms.get(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
