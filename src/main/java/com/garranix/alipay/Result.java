/*
 * Parses a raw pay result by splitting it on ';' and, for each part that starts with a known key,
 * taking the text between "key={" and the last '}'.
 */
package com.garranix.alipay;

/**
 * 
 * 描述: 支付宝支付结果, 形如 resultStatus={9000};memo={...};result={...}.
 */
public class Result {

	public String resultStatus;
	public String result;
	public String memo;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// resultStatus must be tested before result, because "resultStatus..." also starts
			// with "result".
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = gatValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = gatValue(resultParam, "memo");
			}
		}
	}

	private String gatValue(String content, String key) {
		String prefix = key + "={";
		// For "resultStatus={9000}" the prefix "resultStatus={" ends at index 14 and the last '}'
		// is at 18, giving "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}
}
