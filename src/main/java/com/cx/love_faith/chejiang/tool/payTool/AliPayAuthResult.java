package com.cx.love_faith.chejiang.tool.payTool;

import java.util.Map;

/**
 * Reads the map AuthTask.authV2 returns: resultStatus ("9000" is success) and result. The
 * result text is a list of key=value pairs joined by "&", from which result_code ("200" is
 * success) and auth_code are taken; with removeBrackets the quotes around the values are dropped.
 */
public class AliPayAuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AliPayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");

        if (result != null) {
            String[] resultValue = result.split("&");
            for (String value : resultValue) {
                if (value.startsWith("result_code")) {
                    resultCode = removeBrackets(getValue("result_code=", value), removeBrackets);
                }
                if (value.startsWith("auth_code")) {
                    authCode = removeBrackets(getValue("auth_code=", value), removeBrackets);
                }
            }
        }
    }

    private String removeBrackets(String str, boolean remove) {
        if (remove) {
            if (str.startsWith("\"")) {
                str = str.replaceFirst("\"", "");
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    private String getValue(String header, String data) {
        return data.substring(header.length(), data.length());
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the resultCode
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * @return the authCode
     */
    public String getAuthCode() {
        return authCode;
    }
}
