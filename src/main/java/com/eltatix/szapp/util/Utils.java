package com.eltatix.szapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Screen sizes, input checks and network state used across the screens.
 */
public class Utils {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** dp to pixels on this screen. */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /** A size given in dp, in pixels of this screen (image cells are made square with it). */
    public static int getScreenDimens(Context context, int dp) {
        return dip2px(context, dp);
    }

    /** The width of one cell when the screen width is shared by columns cells. */
    public static int getGridWidth(Context context, int columns) {
        return getScreenWidth(context) / columns;
    }

    /**
     * Gives a list inside another scrolling view the height of all its rows, so it shows them
     * all.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, width);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
    }

    /** A mainland identity number: 15 digits, or 17 digits and a digit or X. */
    public static boolean isIdCard(String idCard) {
        return idCard != null && idCard.matches("\\d{15}|\\d{17}[0-9Xx]");
    }

    /** A bank card number: 16 to 19 digits. */
    public static boolean isBankCode(String bankCode) {
        return bankCode != null && bankCode.matches("\\d{16,19}");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** A mobile number with its middle four digits hidden (138****5678); other text as it is. */
    public static String hiddenMobileMiddleNumber(String mobile) {
        if (!isMobileNumber(mobile)) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True while any network is connected. */
    public static boolean isNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** True while the connected network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when external storage is mounted. */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
