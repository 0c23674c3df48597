/*
 * A plain WebView subclass that adds no behaviour; its three constructors mirror WebView's so it
 * can be built in code or inflated from a layout.
 */
package com.galdeto.bbyclient.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The advert page's WebView.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
