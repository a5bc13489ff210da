package com.galvetor.cm.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

public class CheckEditTextValue {

	/**
	 * fields and messages go by the same index. The message of the first empty field (blank after
	 * trimming) is shown and false answered; true when every field has text.
	 */
	public static boolean canContinue(Context context, EditText[] fields,
			String[] messages) {
		for (int i = 0; i < fields.length; i++) {
			if (TextUtils.isEmpty(fields[i].getText().toString().trim())) {
				ToastUtil.show(context, messages[i]);
				return false;
			}
		}
		return true;
	}

	public static boolean compareValues(EditText a, EditText b) {
		return a.getText().toString().equals(b.getText().toString());
	}
}
