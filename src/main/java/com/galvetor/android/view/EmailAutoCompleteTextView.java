package com.galvetor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail field that offers the typed name joined with common mail domains, from the first
 * character on. Typing "abc@1" offers abc@163.com and abc@126.com.
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
	private static final String[] EMAIL_SUFFIXES = { "@qq.com", "@163.com",
			"@126.com", "@gmail.com", "@sina.com", "@hotmail.com" };

	public EmailAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setThreshold(1);
		// An adapter must be set from the start, or no filtering runs at all.
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line,
				new ArrayList<String>()));
	}

	/**
	 * The choices are made anew from the name before '@'; the adapter's filter then keeps those
	 * that start with the whole typed text.
	 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String input = text.toString();
		int at = input.indexOf('@');
		String name = at < 0 ? input : input.substring(0, at);
		List<String> emails = new ArrayList<String>();
		if (name.length() > 0) {
			for (String suffix : EMAIL_SUFFIXES) {
				emails.add(name + suffix);
			}
		}
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line, emails));
		super.performFiltering(text, keyCode);
	}
}
