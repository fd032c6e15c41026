/*
 * Draws 27 index labels stacked evenly down the view and maps each touch's y position to one of
 * them. The field choose holds the highlighted label between touches; it is set while the finger
 * moves and reset to none on release or cancel, and each change redraws the bar. The listener is
 * called only when the finger enters a different label, not on every move.
 */
package com.velnono.library.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z (and #) index at the side of the city list; touching or sliding over a letter tells
 * the listener which letter is under the finger.
 */
public class SideBar extends View {

	private static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no label is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a bar 540px tall gives 540 / 27 = 20px per label, and any remainder is
		// left empty at the bottom.
		int singleHeight = height / b.length;
		float textSize = getResources().getDisplayMetrics().scaledDensity * 12;
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#20b3c7") : Color.parseColor("#666666"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			// The text baseline sits at the bottom of the label's slot, so label 0 on a 540px bar
			// is drawn at y = 20.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
			// Reset after each label so the next one starts from plain paint settings.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// letter under the finger, from its share of the bar's height
		final int c = (int) (y / getHeight() * b.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel clears the highlight without calling the listener.
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// The cast truncates toward zero, so a finger slightly above the top still gives 0;
			// beyond the bar c falls outside 0–26 and is ignored.
			if (oldChoose != c && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public static interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
