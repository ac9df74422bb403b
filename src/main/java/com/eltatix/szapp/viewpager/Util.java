package com.eltatix.szapp.viewpager;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 工具类
 */
public class Util {
    /**
     * 根据手机分辨率从dp转成px
     *
     * @param resources 界面资源
     * @param dp        dp值
     * @return 单位px值
     */
    public static int dpToPx(Resources resources, int dp) {
        // The float result is truncated, not rounded: at density 1.5, 3 dp gives 4.5, which
        // becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
