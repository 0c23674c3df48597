/*
 * Reuses the parent's ring and changes only the centre text, showing progress divided by 100 with
 * two decimals.
 */
package com.galdeto.bbyclient.xinfeng;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The TVOC ring: its progress is the reading times 100, shown again as the reading (35 -> 0.35).
 */
public class RoundProgressBar2 extends RoundProgressBar {

	public RoundProgressBar2(Context context) {
		super(context);
	}

	public RoundProgressBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getText(int progress) {
		// Locale.US keeps the decimal point a dot whatever the device locale.
		return String.format(Locale.US, "%.2f", progress / 100f);
	}
}
