/*
 * A radio button that shows a drawable above its text, sized either from layout attributes or by
 * the arguments of setDrawableTop. The two constructors used for XML inflation call init, and the
 * one-argument constructor skips it. init reads index 0 of the styleable as the drawable and index
 * 1 as one dimension used for both width and height.
 */
package com.galdeto.bbyclient.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.galdeto.bbyclient.R;

public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
        // Defaults to 0 when the attribute is absent, which gives the drawable 0x0 bounds, so it
        // takes no space.
        int w = (int) typedArray.getDimension(1, 0);
        Drawable drawable = typedArray.getDrawable(0);
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds as set, so the bounds must be set before
            // it is called. A 48px dimension gives a 48x48 square.
            drawable.setBounds(0, 0, w, w);
            this.setCompoundDrawables(null, drawable, null, null);
        }
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    // 设置drawable与文字的间距
    public void setDrawableTopSize(int drawableSize) {
        // Despite the name, this sets the gap in pixels between the picture and the text, the same
        // as setDrawableTopScale.
        this.setCompoundDrawablePadding(drawableSize);
    }

    public void setDrawableTopScale(int scale) {
        this.setCompoundDrawablePadding(scale);
    }

    public void setDrawableTop(int resid) {
        Drawable drawable = getResources().getDrawable(resid);
        // The size is fixed at 40x40 pixels, whatever the drawable's own size.
        drawable.setBounds(0, 0, 40, 40);
        this.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 设置图片的位置，大小
     *
     * @param resid
     * @param w
     * @param h
     */
    public void setDrawableTop(int resid, int w, int h) {
        Drawable drawable = getResources().getDrawable(resid);
        drawable.setBounds(0, 0, w, h);
        this.setCompoundDrawables(null, drawable, null, null);
    }
}
