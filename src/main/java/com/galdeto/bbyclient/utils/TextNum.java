/*
 * Caps an EditText at num characters: a TextWatcher added in the constructor trims anything past
 * num after each edit, moves the cursor to the new end and shows a toast naming the limit.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 对文本输入超过字数的提示：超过num个字时截掉多出的部分并提示
 */
public class TextNum {

	public TextNum(final EditText editText, final int num, final Context context) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > num) {
					// The delete runs this watcher once more, but the length is then num, so it
					// stops there.
					s.delete(num, s.length());
					editText.setSelection(s.length());
					Toast.popupToast(context, "最多只能输入" + num + "个字");
				}
			}
		});
	}
}
