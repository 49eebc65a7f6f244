package com.eldero.cs.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps emoji out of an input: whatever is typed or pasted loses its emoji and symbol characters.
 */
public class EmojiTextWatcher implements TextWatcher {
	private final EditText editText;

	public EmojiTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		for (int i = s.length() - 1; i >= 0; i--) {
			if (isEmoji(s.charAt(i))) {
				s.delete(i, i + 1);
			}
		}
	}

	/** Surrogate halves (emoji above U+FFFF), variation selectors, the joiner and the old symbol blocks. */
	private static boolean isEmoji(char c) {
		return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0xFE00 && c <= 0xFE0F)
				|| c == 0x200D || c == 0x20E3;
	}
}
