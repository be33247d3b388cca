/*
 * Parses the raw Alipay answer once, in the constructor, pulling the values of resultStatus and
 * result out of its key={value} segments. Either field stays null when the input is null or empty,
 * or when its key is missing.
 */
package com.calmerex.android.ui.pay.alipay;

import android.text.TextUtils;

/**
 * Alipay's answer string: resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        // The key counts only at the very start or right after a ";".
        int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        // When found mid-string, the match begins at the ";", so that one character is skipped.
        if (start > 0) {
            start += 1;
        }
        start += prefix.length();
        // For "resultStatus={9000};memo={};result={ok}", result starts at 36. No "};" follows, so
        // the last "}" at 38 gives "ok".
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        // When the last "}" comes before the value's start, null is returned.
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
