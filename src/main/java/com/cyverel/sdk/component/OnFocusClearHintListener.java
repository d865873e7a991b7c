/*
 * Keeps the hint in the view's tag while the field has focus and restores it on blur; attach it
 * only to EditText views whose tag is otherwise unused.
 */
package com.cyverel.sdk.component;

import android.view.View;
import android.widget.EditText;

/**
 * 输入框获得焦点时隐藏提示语，失去焦点时恢复
 */
public class OnFocusClearHintListener implements View.OnFocusChangeListener {

	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText) v;
		if (hasFocus) {
			editText.setTag(editText.getHint());
			editText.setHint("");
		} else if (editText.getTag() != null) {
			editText.setHint((CharSequence) editText.getTag());
		}
	}
}
