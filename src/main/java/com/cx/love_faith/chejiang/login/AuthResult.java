package com.cx.love_faith.chejiang.login;

import com.cx.love_faith.chejiang.tool.payTool.AliPayAuthResult;

import java.util.Map;

/**
 * The result of AuthTask.authV2 as Login reads it; the same reading as AliPayAuthResult.
 */
public class AuthResult extends AliPayAuthResult {

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult, removeBrackets);
    }
}
