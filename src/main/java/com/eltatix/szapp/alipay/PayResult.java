/*
 * Parses the raw pay answer by splitting it on semicolons and keeping only the resultStatus part,
 * with its surrounding braces removed; a null answer leaves the status null.
 */
package com.eltatix.szapp.alipay;

/**
 * What PayTask.pay answers, in its form {@code resultStatus={9000};memo={...};result={...}}.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = valueOf(part, "resultStatus=");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String value = part.substring(key.length());
        // For example resultStatus={9000} gives "9000"; a value without both braces is kept as it
        // is.
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * "9000" paid, "8000" waiting for confirmation, anything else not paid.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
