/*
 * Shows a web page in a full-screen activity with a back button: the title and address arrive as
 * the name and url extras, and the header and WebView are filled once the generated subclass has
 * bound the views.
 */
package com.eltatix.szapp.ui.product;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eltatix.szapp.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * 网页data
 */
@WindowFeature(Window.FEATURE_NO_TITLE)
@EActivity(R.layout.product_webview)
public class ProductWebViewActivity extends Activity {

    @ViewById(R.id.header_title)
    TextView title;

    @ViewById(R.id.myWebView)
    WebView myWebView;

    @Extra("name")
    String name;

    @Extra("url")
    String url;

    @Click(R.id.header_back)
    void backClick () {
        this.finish();
    }

    @AfterViews
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void afterViews () {
        title.setText(name);
        myWebView.loadUrl(url);
        myWebView.getSettings().setDefaultTextEncodingName("utf-8");
        myWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.setVerticalScrollBarEnabled(false);
        // Hiding the zoom controls needs API 11, hence the TargetApi annotation on this method.
        myWebView.getSettings().setDisplayZoomControls(false);
    }



}
