/*
 * Splits the Alipay SDK's synchronous reply, shaped key={value};key={value}, reading resultStatus
 * and result once at construction; a key that is absent gives an empty string.
 */
package galviria.com.yilaike.AlipayPay;

/**
 * 支付宝同步返回结果：resultStatus={9000};memo={...};result={...}
 * **/
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Searching ';'+content for ';'+prefix matches a key only at the start or right after a
		// ';'. The match index in the longer string equals the key's index in content, so adding
		// prefix.length() lands on the value.
		int start = (";" + content).indexOf(";" + prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = content.indexOf("};", start);
		return content.substring(start, end < 0 ? content.lastIndexOf("}") : end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
