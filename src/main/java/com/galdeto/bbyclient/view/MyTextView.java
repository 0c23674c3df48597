/*
 * A text view that shows a drawable above its text from layout attributes or from resource ids.
 * The two constructors used for XML inflation call init, and the one-argument constructor skips
 * it. Unlike MyRadioButton, init always sizes the drawable at 40x40. It uses the index-1 dimension
 * as the padding between drawable and text.
 */
package com.galdeto.bbyclient.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Log;

public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
        // Truncated to whole pixels, with 0 when the attribute is absent, so the padding is then
        // zero.
        int w = (int) typedArray.getDimension(1, 0);
        Drawable drawable = typedArray.getDrawable(0);
        if (drawable != null) {
            drawable.setBounds(0, 0, 40, 40);
            this.setCompoundDrawables(null, drawable, null, null);
            // Runs only when a drawable was given, so a dimension without a drawable has no
            // effect.
            setDrawableTopScale(w);
            Log.i("testzidingyi", "w:" + w);
        }
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    // 设置drawable与文字的间距
    public void setDrawableTopSize(int drawableSize) {
        // Sets padding, not size, exactly like setDrawableTopScale.
        this.setCompoundDrawablePadding(drawableSize);
    }

    public void setDrawableTopScale(int scale) {
        this.setCompoundDrawablePadding(scale);
    }

    /**
     * 默认图片的位置，大小
     *
     * @param resid
     */
    public void setDrawableTop(int resid) {
        Drawable drawable = getResources().getDrawable(resid);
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
        // w and h are pixel bounds and replace any top drawable set by init.
        Drawable drawable = getResources().getDrawable(resid);
        drawable.setBounds(0, 0, w, h);
        this.setCompoundDrawables(null, drawable, null, null);

    }


}
