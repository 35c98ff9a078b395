package com.garranix.common.tools;

/**
 * 
 * 描述: 公共方法.
 */
public class Common {

	/** H5页面所在的站点 */
	public static final String H5_HOST = "https://www.travel-app.example/";

	/** 应用内广播的权限(签名级, 见AndroidManifest.xml): 动态注册的广播接收者只收本应用发出的广播 */
	public static final String BROADCAST_PERMISSION = "com.garranix.permission.BROADCAST";

	/** H5页面的完整地址, 如 app/index.html#&pageHome?c=011&ctype=0, 调用者在后面追加token参数 */
	public static String zj_h5_page(String path) {
		// H5_HOST already ends with "/", so path must not start with one.
		return H5_HOST + path;
	}

	/** 玩乐订单状态 */
	public static String getThemeStatus(String orders_status) {
		// Unknown codes and null fall through to an empty string, so no status label is shown.
		if ("0".equals(orders_status)) {
			return "待支付";
		} else if ("1".equals(orders_status)) {
			return "已支付";
		} else if ("2".equals(orders_status)) {
			return "已使用";
		} else if ("3".equals(orders_status)) {
			return "已过期";
		} else if ("-1".equals(orders_status)) {
			return "已取消";
		} else if ("-2".equals(orders_status)) {
			return "退款中";
		} else if ("-3".equals(orders_status)) {
			return "已退款";
		}
		return "";
	}
}
