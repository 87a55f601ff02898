/*
 * Holds one Paint and the text, so the size, colour, typeface and alignment set beforehand apply
 * to both measuring and drawing.
 */
package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * One line of text measured and laid out like a view, then drawn on a canvas: measure gives the
 * text's width and its height with the font's padding (top to bottom, as a TextView), layout places
 * its top-left corner, and getBottom is that top plus the measured height.
 */
public class TextPainter {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CharSequence text = "";
	private int measuredWidth;
	private int measuredHeight;
	private int left;
	private int top;

	public TextPainter(Context context) {
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}

	public void setTextAlign(Paint.Align align) {
		paint.setTextAlign(align);
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	/** The specs are ignored: the text always gets its natural size. */
	public void measure(int widthSpec, int heightSpec) {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Rounded up, so a width of 40.2 pixels reserves 41.
		measuredWidth = (int) Math.ceil(paint.measureText(text, 0, text.length()));
		// top is negative and bottom is positive, so this spans the font's full extent: -30 and 8
		// give 38.
		measuredHeight = fm.bottom - fm.top;
	}

	public int getMeasuredWidth() {
		return measuredWidth;
	}

	public int getMeasuredHeight() {
		return measuredHeight;
	}

	public void layout(int l, int t, int r, int b) {
		// r and b are ignored; only the top-left corner is kept.
		left = l;
		top = t;
	}

	public int getBottom() {
		return top + measuredHeight;
	}

	public void draw(Canvas canvas) {
		// The baseline is top minus fm.top, so a top of 20 with fm.top of -30 draws at baseline
		// 50. left is the x that the paint's alignment refers to, so with CENTER it is the middle
		// of the text.
		canvas.drawText(text, 0, text.length(), left, top - paint.getFontMetricsInt().top, paint);
	}
}
