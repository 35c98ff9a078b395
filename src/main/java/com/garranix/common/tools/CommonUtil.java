package com.garranix.common.tools;

import android.content.Context;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 
 * 描述: 常用工具.
 */
public class CommonUtil {

	/** 当前时间, 用于刷新时间的显示 */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds instead of truncating: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, not
		// 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 设备标识(推送绑定的udid, 登录的uauth): WiFi的MAC地址; 取不到(WiFi关闭)或系统只给固定的
	 * 02:00:00:00:00:00(Android 6起)时, 用本机第一次生成并保存的随机标识, 各设备不同.
	 */
	public static String deviceId(Context context, String mac) {
		// A null MAC or the fixed placeholder falls back to the stored random id, which is created
		// once and reused afterwards.
		if (mac != null && !"02:00:00:00:00:00".equals(mac)) {
			return mac;
		}
		String id = SharedPreferencesUtils.getString(context, "device_id", "");
		if ("".equals(id)) {
			id = UUID.randomUUID().toString();
			SharedPreferencesUtils.saveString(context, "device_id", id);
		}
		return id;
	}

	/** SHA1摘要, 小写十六进制 */
	public static String SHA1(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java guarantees SHA-1 and UTF-8, so this exception is not expected in practice.
			throw new IllegalStateException(e);
		}
	}
}
