/*
 * Extends the text box's context-menu handling so that, once a listener is set, a paste hands the
 * clipboard text to that listener instead of inserting it. The listener receives the field itself
 * and does its own insertion. Every other menu action, and a paste with no listener, goes through
 * the normal EditText path.
 */
package com.galdeto.bbyclient.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 粘贴时把剪贴板的文字交给OnListenPaste（由它处理表情），没设监听时照常粘贴
 */
public class CustomEditText extends EditText {

	private OnListenPaste onListenPaste;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnListenPaste(OnListenPaste onListenPaste) {
		this.onListenPaste = onListenPaste;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Only paste is intercepted; cut, copy, select-all and the like always reach super.
		if (id == android.R.id.paste && onListenPaste != null) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
					Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				// Only the first clip item is read, and coerceToText turns non-text items such as
				// URIs into text.
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				onListenPaste.onListPaste(this, text.toString());
			}
			// Returns true even when the clipboard is empty, so nothing is pasted in that case.
			return true;
		}
		return super.onTextContextMenuItem(id);
	}

	public interface OnListenPaste {
		void onListPaste(EditText et, String text);
	}
}
