/*
 * Parses text as a decimal int; empty, null or non-numeric input throws NumberFormatException.
 */
package com.cx.love_faith.chejiang.tool;

// 所有String有关的公共方法
public class StringTool {

    public static int parseCharSeqToInt(CharSequence charSequence) {
        return Integer.parseInt(String.valueOf(charSequence));
    }
}
