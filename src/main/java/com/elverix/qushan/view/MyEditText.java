/*
 * Input field that paints a delete icon near its right edge while it is focused and holds text,
 * and clears the text when a click lands right of that icon's left edge. onTouchEvent records the
 * touch position, onDraw records the icon position, and the click listener compares the two, while
 * isAdd, set by the text, focus and enable hooks, decides whether the icon is painted.
 */
package com.elverix.qushan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elverix.qushan.R;

/**
 * 带清除图标的输入框
 */
public class MyEditText extends EditText {
	boolean isAdd = false;
	float x = 0, y = 0,imgX=0;
	String temp = "";

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击清除图标时清空文本
				if (x > imgX) {
					setText("");
				}
			}

		});
 
		if (!"".equals(getText().toString())) {
			isAdd = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isAdd) {
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.mipmap.del);
			Paint paint = new Paint();
			paint.setTextSize(30);
			paint.setTextScaleX(1.f);
			paint.setColor(Color.BLACK);
			float p_y = this.getHeight();
			float img_x, img_y;
			img_y = p_y / 2 - (float) bitmap.getHeight() / 2;
			// Example: a width of 600 and a 40 px icon give imgX 520, so the icon covers 520 to
			// 560, yet any click past 520 clears the text.
			imgX=img_x = (float) (this.getWidth() - bitmap.getWidth() * 2.0);

			// getScrollX is added because the canvas is translated by the scroll offset, which
			// keeps the icon fixed on screen while the text scrolls.
			canvas.drawBitmap(bitmap, img_x + getScrollX(), img_y, paint);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Stored before calling super so that the click, which super triggers on ACTION_UP, sees
		// this touch's position.
		x = event.getX();
		y = event.getY();
		return super.onTouchEvent(event);
	}

	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		temp = this.getText().toString();
		if (this.isFocused()) {
			if (!"".equals(temp)) {
				isAdd = true;
			} else {
				isAdd = false;
			}
		} else {
			isAdd = false;
		}

	}

	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Uses temp, the text cached in onTextChanged, because the focus change alone does not
		// tell whether text exists.
		if (focused && !temp.equals("")) {
			isAdd = true;
		} else {
			isAdd = false;
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!enabled) {
			isAdd = false;
		}
		super.setEnabled(enabled);
	}
}
