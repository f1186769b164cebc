/*
 * A plain EditText subclass with only the two standard constructors and no behaviour of its own.
 */
package com.ds365.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 顶部的搜索框:显示当前的搜索词,点击由界面打开搜索页。
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
