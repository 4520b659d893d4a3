/*
 * Draws a 270-degree gauge: a grey track arc, a base-colour arc over it scaled by progress over
 * maxProgress, the progress value with its unit in the centre, and an optional title below.
 * Starting values come from XML attributes, defaulting to 0 of 100, and each setter calls
 * invalidate to redraw. Every size is computed from the view's current width and height on each
 * draw.
 */
package teldaren.alvobex.com.cn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import teldaren.alvobex.com.cn.amore.R;

/**
 * An arc that fills with the progress towards its maximum, with the percentage and a title in
 * the middle. Progress past the maximum shows as full.
 */
public class ArcProgressBar extends View {
	/**
	 * Canvas angles are in degrees, measured clockwise from three o'clock. 135 starts the arc at
	 * the lower left, and a 270 sweep ends it at the lower right, leaving a gap at the bottom.
	 */
	private static final float START = 135, SWEEP = 270;
	private int progress;
	private int maxProgress;
	private String title;
	private String unit;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public ArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
		progress = a.getInt(R.styleable.ArcProgressBar_current_progress, 0);
		maxProgress = a.getInt(R.styleable.ArcProgressBar_max_progress, 100);
		title = a.getString(R.styleable.ArcProgressBar_chart_title);
		unit = a.getString(R.styleable.ArcProgressBar_progress_unit);
		a.recycle();
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setProgress(int progress) {
		// Clamping uses the current maximum, so set the maximum first when changing both values.
		this.progress = Math.max(0, Math.min(progress, maxProgress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is one twelfth of the width, and the oval is inset by that much on each side;
		// for example, width 240 gives stroke 20 and an oval from 20 to 220.
		float stroke = getWidth() / 12f;
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(getContext().getColor(R.color.line_gray));
		canvas.drawArc(oval, START, SWEEP, false, paint);
		paint.setColor(getContext().getColor(R.color.base_color));
		// The sweep is computed in float; for example, 30 of 120 gives 270 × 30 / 120 = 67.5
		// degrees. A zero maximum draws no fill instead of dividing by zero.
		canvas.drawArc(oval, START, maxProgress == 0 ? 0 : SWEEP * progress / maxProgress, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 6f);
		paint.setColor(getContext().getColor(R.color.text_black));
		// The value text is centred horizontally, with its baseline at mid-height; the title's
		// baseline sits at 70% of the height.
		canvas.drawText(progress + (unit == null ? "" : unit), getWidth() / 2f, getHeight() / 2f, paint);
		if (title != null) {
			paint.setTextSize(getHeight() / 10f);
			canvas.drawText(title, getWidth() / 2f, getHeight() * 0.7f, paint);
		}
	}
}
