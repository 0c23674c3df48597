/*
 * A CheckBox that reads a drawable and an edge length from its MyCheckBox XML attributes and shows
 * that drawable, sized as a square, to the left of its text.
 */
package com.galdeto.bbyclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.galdeto.bbyclient.R;

/**
 * 复选框，文字左边的图片及其大小由 XML 属性设置（同 MyRadioButton）
 */
public class MyCheckBox extends CheckBox {

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyCheckBox);
        // 0 为图片，1 为图片边长
        int w = (int) typedArray.getDimension(1, 0);
        int resId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        // A missing drawable attribute gives id 0 and keeps the default look; a missing size gives
        // 0, so the drawable would have no area. setCompoundDrawables uses the bounds set here.
        if (resId != 0) {
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, w, w);
            this.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
