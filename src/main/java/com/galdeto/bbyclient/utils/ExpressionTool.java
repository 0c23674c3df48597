/*
 * Turns "[N]" codes in chat text into inline emoji images. Both parse methods copy their input
 * into a SpannableString, and setFaces then lays an ImageSpan over each matching code. The
 * underlying characters stay "[N]"; only the rendering changes. EMJIO_IDS is the single table
 * shared with EmjioAdapter, so the index a user picks and the index parsed back always refer to
 * the same image.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.galdeto.bbyclient.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字表情：文本里的"[N]"是第N个表情（EmjioFragment点选时输入），显示时换成表情图片
 */
public class ExpressionTool {

	/**
	 * 表情图片，下标即"[N]"里的N，EmjioAdapter按此顺序分页
	 */
	static final int[] EMJIO_IDS = {
			R.drawable.emjio_0, R.drawable.emjio_1, R.drawable.emjio_2, R.drawable.emjio_3, R.drawable.emjio_4, R.drawable.emjio_5,
			R.drawable.emjio_6, R.drawable.emjio_7, R.drawable.emjio_8, R.drawable.emjio_9, R.drawable.emjio_10, R.drawable.emjio_11,
			R.drawable.emjio_12, R.drawable.emjio_13, R.drawable.emjio_14, R.drawable.emjio_15, R.drawable.emjio_16, R.drawable.emjio_17,
			R.drawable.emjio_18, R.drawable.emjio_19, R.drawable.emjio_20, R.drawable.emjio_21, R.drawable.emjio_22, R.drawable.emjio_23,
			R.drawable.emjio_24, R.drawable.emjio_25, R.drawable.emjio_26, R.drawable.emjio_27, R.drawable.emjio_28, R.drawable.emjio_29,
			R.drawable.emjio_30, R.drawable.emjio_31, R.drawable.emjio_32, R.drawable.emjio_33, R.drawable.emjio_34, R.drawable.emjio_35,
			R.drawable.emjio_36, R.drawable.emjio_37, R.drawable.emjio_38, R.drawable.emjio_39, R.drawable.emjio_40, R.drawable.emjio_41
	};

	/**
	 * Matches only decimal digits in square brackets; "[a]" or "[-1]" are left as plain text.
	 */
	private static final Pattern FACE = Pattern.compile("\\[(\\d+)\\]");

	public ExpressionTool() {
		throw new AssertionError();
	}

	/**
	 * 把文本中的"[N]"换成表情图片，text为null时返回空串
	 */
	public static SpannableString parseFaceByText(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		setFaces(context, spannable);
		return spannable;
	}

	/**
	 * 同parseFaceByText，保留原有的样式（如Html.fromHtml的结果）
	 */
	public static SpannableString parseFaceBySpannable(Context context, Spanned spanned) {
		// Copying a Spanned keeps its existing spans, such as links or styles from Html.fromHtml.
		SpannableString spannable = new SpannableString(spanned == null ? "" : spanned);
		setFaces(context, spannable);
		return spannable;
	}

	private static void setFaces(Context context, Spannable spannable) {
		// Each emoji is 20dp square in pixels, for example 20 × 3.0 = 60px on a density-3 screen.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE.matcher(spannable);
		while (matcher.find()) {
			int index;
			try {
				// A digit run too long for an int throws here, and that code is skipped.
				index = Integer.parseInt(matcher.group(1));
			} catch (NumberFormatException e) {
				continue;
			}
			// Indexes outside the table stay as text; with 42 images, "[42]" is left unchanged.
			if (index < 0 || index >= EMJIO_IDS.length) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(EMJIO_IDS[index]);
			// ImageSpan sizes the image from the drawable's bounds, so the bounds must be set
			// before the span is created.
			drawable.setBounds(0, 0, size, size);
			// The span covers the whole "[N]" match, so copying the text still yields the code,
			// not the image.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
