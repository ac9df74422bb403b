/*
 * Single-method callback that receives a View when a next page is requested.
 */
package com.eltatix.szapp.recyclerview;

import android.view.View;

public interface OnListLoadNextPageListener {

	void onLoadNextPage(View view);

}
