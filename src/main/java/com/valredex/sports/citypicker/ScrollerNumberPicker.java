package com.valredex.sports.citypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of text rows. The selected row sits in the middle between two lines, larger and darker;
 * the rows above and below it show in grey. Dragging or flinging turns the wheel, which then
 * settles on the nearest row: selecting(row, text) is heard while the middle row changes under
 * the finger, endSelect(row, text) once the wheel has come to rest. setData and setDefault
 * change it without telling the listener.
 */
public class ScrollerNumberPicker extends View {

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	/** Rows in view when the height is not fixed by the layout. */
	private static final int ITEM_NUMBER = 5;
	private static final int UNIT_HEIGHT_DP = 40;
	private static final int SETTLE_DURATION = 200;

	private final List<String> data = new ArrayList<String>();
	private int selected;
	/** Wheel position in pixels: row i is in the middle when position == i * unitHeight. */
	private int position;
	private int unitHeight;
	private boolean touching;
	private boolean moving;
	private float lastY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private OnSelectListener onSelectListener;

	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		unitHeight = (int) (UNIT_HEIGHT_DP * density);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		normalPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint.setTextSize(15 * scaled);
		normalPaint.setColor(Color.GRAY);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setTextSize(19 * scaled);
		selectedPaint.setColor(Color.BLACK);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, density));
	}

	public void setData(ArrayList<String> list) {
		removeCallbacks(settle);
		scroller.forceFinished(true);
		moving = false;
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		selected = Math.max(0, Math.min(selected, data.size() - 1));
		position = selected * unitHeight;
		invalidate();
	}

	public void setDefault(int index) {
		if (index < 0 || index >= data.size()) {
			return;
		}
		removeCallbacks(settle);
		scroller.forceFinished(true);
		moving = false;
		selected = index;
		position = index * unitHeight;
		invalidate();
	}

	/** The text of the middle row, "" while the wheel is empty. */
	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	public int getListSize() {
		return data.size();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(ITEM_NUMBER * unitHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0) {
			unitHeight = Math.max(1, h / ITEM_NUMBER);
			scroller.forceFinished(true);
			position = selected * unitHeight;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float offset = selected * unitHeight - position;
		int rows = ITEM_NUMBER / 2 + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			Paint paint = i == 0 ? selectedPaint : normalPaint;
			float rowCenter = centerY + i * unitHeight + offset;
			float baseline = rowCenter - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(data.get(index), centerX, baseline, paint);
		}
		canvas.drawLine(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + unitHeight / 2f, getWidth(), centerY + unitHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || data.isEmpty()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(settle);
			scroller.forceFinished(true);
			touching = true;
			moving = true;
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (lastY - event.getY());
			lastY -= dy;
			moveTo(position + dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) -velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				scroller.fling(0, position, 0, velocity, 0, 0, 0, (data.size() - 1) * unitHeight);
			}
			postOnAnimation(settle);
			break;
		default:
			break;
		}
		return true;
	}

	/** Turns the wheel to a pixel position within its rows; the middle row follows. */
	private void moveTo(int newPosition) {
		position = Math.max(0, Math.min(newPosition, (data.size() - 1) * unitHeight));
		int row = Math.max(0, Math.min((position + unitHeight / 2) / unitHeight, data.size() - 1));
		if (row != selected) {
			selected = row;
			if (onSelectListener != null) {
				onSelectListener.selecting(selected, getSelectedText());
			}
		}
		invalidate();
	}

	/**
	 * Runs each animation frame after the finger is lifted: plays the fling, then settles on the
	 * nearest row and tells endSelect.
	 */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (touching || !moving) {
				return;
			}
			if (scroller.computeScrollOffset()) {
				moveTo(scroller.getCurrY());
				postOnAnimation(this);
				return;
			}
			int target = selected * unitHeight;
			if (position != target) {
				scroller.startScroll(0, position, 0, target - position, SETTLE_DURATION);
				postOnAnimation(this);
				return;
			}
			moving = false;
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, getSelectedText());
			}
		}
	};
}
