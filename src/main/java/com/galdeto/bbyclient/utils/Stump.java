/*
 * Makes web addresses in a TextView's current text clickable and opens them in WebActivity.
 * setText finds the links with Linkify, swaps each URLSpan for a ClickableSpan, and installs a
 * touch listener that maps touches to text offsets. The static context, when set, is preferred
 * over the one passed in for starting the activity.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galdeto.bbyclient.web.WebActivity;

/**
 * 让文字里的网址可点击（保留表情图片），点击用WebActivity打开
 */
public class Stump {

	/**
	 * 当前在前台的界面，由它打开链接（列表适配器拿到的常是ApplicationContext）
	 */
	public static Context context;

	public Stump() {
		throw new AssertionError();
	}

	/**
	 * 给tv现有的文字加上网址链接。只有点中链接时才处理触摸，
	 * 其余的触摸照旧交给列表行等父控件
	 */
	public static void setText(TextView tv, final Context ctx) {
		// Wrapping the current text keeps existing spans such as emoji images.
		SpannableString spannable = new SpannableString(tv.getText());
		if (!Linkify.addLinks(spannable, Linkify.WEB_URLS)) {
			// With no web URL found, the text and touch handling are left unchanged.
			return;
		}
		for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
			final String url = span.getURL();
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			// The same start and end are reused, so the clickable range matches the detected link
			// exactly.
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Context from = context != null ? context : ctx;
					Intent intent = new Intent(from, WebActivity.class);
					intent.putExtra("url", url);
					// The activity is started with "url" and with "flag" set to false.
					intent.putExtra("flag", false);
					// NEW_TASK is needed when from is not an Activity, since starting an activity
					// from another context requires it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					from.startActivity(intent);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(spannable);
		tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView widget = (TextView) v;
				CharSequence text = widget.getText();
				if (!(text instanceof Spanned)) {
					return false;
				}
				int action = event.getAction();
				if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
					return false;
				}
				Layout layout = widget.getLayout();
				if (layout == null) {
					return false;
				}
				// The touch is converted to text coordinates by removing padding and adding
				// scroll; the character offset under it is then looked up.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] links = ((Spanned) text).getSpans(off, off, ClickableSpan.class);
				if (links.length == 0) {
					return false;
				}
				// DOWN over a link returns true so the matching UP arrives here. The click fires
				// only on UP.
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(widget);
				}
				return true;
			}
		});
	}
}
