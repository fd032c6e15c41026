package com.velnono.library.alipay;

/**
 * The resultStatus and result parts of the Alipay result string
 * "resultStatus={9000};memo={...};result={...}".
 * resultStatus 9000 = paid, 8000 = being confirmed, anything else = not paid.
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = value(part, "resultStatus");
			} else if (part.startsWith("result=")) {
				result = value(part, "result");
			}
		}
	}

	private String value(String part, String key) {
		String v = part.substring(key.length() + 1);
		if (v.startsWith("{")) {
			v = v.substring(1);
		}
		if (v.endsWith("}")) {
			v = v.substring(0, v.length() - 1);
		}
		return v;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
