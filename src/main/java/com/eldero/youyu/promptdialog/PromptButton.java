package com.eldero.youyu.promptdialog;

import android.graphics.Color;

/**
 * A button of a PromptDialog: its text, colours and the listener told when it is clicked (none
 * only closes the dialog).
 */
public class PromptButton {
	private final String text;
	private PromptButtonListener listener;
	private int textColor = Color.BLACK;
	private int focusBacColor = Color.parseColor("#DDDDDD");

	public PromptButton(String text, PromptButtonListener listener) {
		this.text = text;
		this.listener = listener;
	}

	public String getText() {
		return text;
	}

	public PromptButtonListener getListener() {
		return listener;
	}

	public void setListener(PromptButtonListener listener) {
		this.listener = listener;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getFocusBacColor() {
		return focusBacColor;
	}

	public void setFocusBacColor(int focusBacColor) {
		this.focusBacColor = focusBacColor;
	}
}
