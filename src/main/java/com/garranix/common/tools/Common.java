package com.garranix.common.tools;

/**
 * 
 * 描述: 公共方法.
 */
public class Common {

	/** H5页面所在的站点 */
	public static final String H5_HOST = "http://www.travel-app.example/";

	/** H5页面的完整地址, 如 app/index.html#&pageHome?c=011&ctype=0, 调用者在后面追加token参数 */
	public static String zj_h5_page(String path) {
		return H5_HOST + path;
	}

	/** 玩乐订单状态 */
	public static String getThemeStatus(String orders_status) {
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
