/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 10dp at density 1.5
 * gives 15.
 */
package com.cx.love_faith.chejiang.tool;

import android.content.Context;

// dp与px的换算
public class DIPAndPXTool {

    /**
     * 根据屏幕密度把dp换算成px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
