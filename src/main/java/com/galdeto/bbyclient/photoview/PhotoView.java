/*
 * Subclasses the library PhotoView only to add the two-argument constructor that XML inflation
 * calls.
 */
package com.galdeto.bbyclient.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可双指缩放、双击放大的图片控件，用在图片浏览的每一页（item_pager）
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}
}
