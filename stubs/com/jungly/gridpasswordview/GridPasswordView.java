// Stand-in for the open-source grid password view (not served by any registry): a fixed-length
// (6 character) password field that reports each change and, once every cell is filled, the input.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class GridPasswordView extends EditText {
	public interface OnPasswordChangedListener {
		void onTextChanged(String psw);

		void onInputFinish(String psw);
	}

	static final int LENGTH = 6;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cell count is fixed at six here and attrs are not read for it, whereas the library
		// reads it from its gpvPasswordLength attribute.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setPasswordType(PasswordType.NUMBER);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (listener == null)
					return;
				listener.onTextChanged(s.toString());
				if (s.length() == LENGTH)
					listener.onInputFinish(s.toString());
			}
		});
	}

	public void setPasswordType(PasswordType type) {
		switch (type) {
		case NUMBER:
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		case TEXT:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case TEXTVISIBLE:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case TEXTWEB:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			break;
		}
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}
}
