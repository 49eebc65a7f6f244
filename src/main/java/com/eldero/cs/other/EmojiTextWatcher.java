package com.eldero.cs.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps emoji out of an input: whatever is typed or pasted loses its emoji and symbol characters.
 */
public class EmojiTextWatcher implements TextWatcher {
	/** The field it is added to; the text it watches is that field's own. */
	public EmojiTextWatcher(EditText editText) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		StringBuilder kept = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (!isEmoji(s.charAt(i))) {
				kept.append(s.charAt(i));
			}
		}
		if (kept.length() != s.length()) {
			s.replace(0, s.length(), kept);
		}
	}

	/** Surrogate halves (emoji above U+FFFF), variation selectors, the joiner and the old symbol blocks. */
	private static boolean isEmoji(char c) {
		return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0xFE00 && c <= 0xFE0F)
				|| c == 0x200D || c == 0x20E3;
	}
}
