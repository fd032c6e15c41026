package com.velnono.library.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * NumberPicker whose selection divider colour can be set (address and card pickers).
 */
public class MyNumberPicker extends NumberPicker {

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the colour of the two lines around the selected value. */
	public void setNumberPickerDividerColor(int color) {
		try {
			// NumberPicker has no public setter for it: the divider is the private field mSelectionDivider.
			Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
			field.setAccessible(true);
			field.set(this, new ColorDrawable(color));
			invalidate();
		} catch (Exception e) {
			// Platform without that field: the default divider stays.
			e.printStackTrace();
		}
	}
}
