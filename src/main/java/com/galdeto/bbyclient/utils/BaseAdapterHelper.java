/*
 * Wraps one inflated row layout for an adapter. The helper is stored as the row's tag, so get can
 * return the same helper when the list recycles the row, and retrieveView caches each child lookup
 * by id in a SparseArray. All setters return this so a bind reads as one chain. position is
 * refreshed on every reuse, so position-based styling such as setBackground sees the row's current
 * index.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * QuickAdapter一行的ViewHolder：缓存findViewById的结果，提供常用的绑定方法
 */
public class BaseAdapterHelper {

	/** 统计表的标题行、合计行（最后一行）和其余行的背景色 */
	private static final int COLOR_TITLE = Color.parseColor("#E8E8E8");
	private static final int COLOR_TOTAL = Color.parseColor("#F5F5F5");
	private static final int COLOR_ROW = Color.WHITE;

	/**
	 * Filled lazily; valid for the helper's lifetime because a helper is bound to one convertView.
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	private final int layoutId;
	private final View convertView;
	/**
	 * Not final: a reused row gets its new position in get.
	 */
	private int position;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
		this.layoutId = layoutId;
		this.position = position;
		// Inflated against parent without attaching, so the root's XML layout params apply while
		// the adapter adds the row itself; with a null parent they are not generated.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag links the view back to this helper, which get relies on.
		convertView.setTag(this);
	}

	/**
	 * 复用convertView里的helper，没有时按layoutId新建；parent可以为null
	 */
	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
			BaseAdapterHelper existing = (BaseAdapterHelper) convertView.getTag();
			// A recycled view of another layout is passed over and a new one inflated, so mixed
			// row types never bind to the wrong views.
			if (existing.layoutId == layoutId) {
				existing.position = position;
				return existing;
			}
		}
		return new BaseAdapterHelper(context, parent, layoutId, position);
	}

	public View getView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V retrieveView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// An id missing from the layout caches null, so the lookup repeats on every call and
			// the calling setter throws NullPointerException.
			views.put(viewId, view);
		}
		// Unchecked cast: asking for a type the view isn't throws ClassCastException at the
		// caller's assignment.
		return (V) view;
	}

	public BaseAdapterHelper setText(int viewId, CharSequence value) {
		TextView view = retrieveView(viewId);
		view.setText(value);
		return this;
	}

	/**
	 * true显示，false为GONE
	 */
	public BaseAdapterHelper setVisible(int viewId, boolean visible) {
		View view = retrieveView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * 有内容时显示，null或空串时为GONE
	 */
	public BaseAdapterHelper setVisible(int viewId, String value) {
		// TextUtils.isEmpty treats null and "" alike, so both hide the view.
		return setVisible(viewId, !TextUtils.isEmpty(value));
	}

	/**
	 * true显示，false为INVISIBLE（仍占位置）
	 */
	public BaseAdapterHelper setInVisible(int viewId, boolean visible) {
		View view = retrieveView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	public BaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
		ImageView view = retrieveView(viewId);
		ImageLoader.getInstance().displayImage(imageUrl, view);
		return this;
	}

	/**
	 * options为null时用ImageLoader的默认设置
	 */
	public BaseAdapterHelper setImageUrl(int viewId, String imageUrl, DisplayImageOptions options) {
		ImageView view = retrieveView(viewId);
		ImageLoader.getInstance().displayImage(imageUrl, view, options);
		return this;
	}

	/**
	 * 圆形图片
	 */
	public BaseAdapterHelper setRoundImageUrl(int viewId, String imageUrl) {
		ImageView view = retrieveView(viewId);
		ImageLoader.getInstance().displayImage(imageUrl, view, RoundImage.setRoundImage());
		return this;
	}

	/**
	 * 按屏幕宽度width分成num份：高度与权重都设为 width*9/(num*10)
	 */
	public BaseAdapterHelper setSize(int width, int viewId, int num) {
		View view = retrieveView(viewId);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Integer division; e.g. width 1080, num 4 → 9720/40 = 243. num must not be 0, or this
		// throws ArithmeticException.
		params.height = width * 9 / (num * 10);
		// The weight is set only when the view's parent is a LinearLayout; other parents get just
		// the height.
		if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).weight = width * 9 / (num * 10);
		}
		// Setting the params again makes the view lay itself out with the new height.
		view.setLayoutParams(params);
		return this;
	}

	/**
	 * 统计表的行背景：第一行是标题，最后一行(size-1)是合计
	 */
	public BaseAdapterHelper setBackground(int viewId, int size) {
		View view = retrieveView(viewId);
		// Needs position to be refreshed in get; e.g. size 10 → row 0 title, row 9 total, rows 1
		// to 8 plain. With size 1 only the title colour applies.
		if (position == 0) {
			view.setBackgroundColor(COLOR_TITLE);
		} else if (position == size - 1) {
			view.setBackgroundColor(COLOR_TOTAL);
		} else {
			// Every branch sets a colour, so a recycled row never keeps an old one.
			view.setBackgroundColor(COLOR_ROW);
		}
		return this;
	}

	public BaseAdapterHelper setTag(int viewId, Object tag) {
		View view = retrieveView(viewId);
		view.setTag(tag);
		return this;
	}

	public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = retrieveView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	/**
	 * 让已设的文字里的网址可点击
	 */
	public BaseAdapterHelper setAutoLinck(int viewId, Context context) {
		TextView view = retrieveView(viewId);
		Stump.setText(view, context);
		return this;
	}

	/**
	 * 设文字并让其中的网址可点击
	 */
	public BaseAdapterHelper setAutoLinck(int viewId, CharSequence value, Context context) {
		TextView view = retrieveView(viewId);
		view.setText(value);
		Stump.setText(view, context);
		return this;
	}

	public BaseAdapterHelper setMaxLines(int viewId, int maxLines) {
		TextView view = retrieveView(viewId);
		view.setMaxLines(maxLines);
		return this;
	}
}
