package com.valredex.sports.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.valredex.sports.adapter.DragAdapter;

/**
 * Full-height grid of the chosen sports whose cells are reordered by dragging: a long press
 * lifts a cell (a picture of it follows the finger while its place stays empty), each cell the
 * finger passes swaps places through DragAdapter.exchange, and lifting the finger drops it. The
 * first cell ("全部" on the home tab) stays where it is, as the adapter shows it fixed.
 */
public class DragGrid extends MyGridView {
	/** Cells before this position can be neither lifted nor passed over. */
	private static final int FIXED_COUNT = 1;

	private int dragPosition = INVALID_POSITION;
	private Bitmap dragImage;
	private final Paint dragPaint = new Paint();
	private int downX;
	private int downY;
	private int touchX;
	private int touchY;
	private int offsetX;
	private int offsetY;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	private boolean startDrag(View view, int position) {
		if (position < FIXED_COUNT || !(getAdapter() instanceof DragAdapter)
				|| view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(image));
		dragImage = image;
		dragPosition = position;
		offsetX = downX - view.getLeft();
		offsetY = downY - view.getTop();
		touchX = downX;
		touchY = downY;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
		}
		if (dragImage == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			touchX = x;
			touchY = y;
			moveTo(pointToPosition(x, y));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag(ev);
			break;
		default:
			break;
		}
		return true;
	}

	private void moveTo(int position) {
		if (position == INVALID_POSITION || position < FIXED_COUNT || position == dragPosition) {
			return;
		}
		((DragAdapter) getAdapter()).exchange(dragPosition, position);
		dragPosition = position;
	}

	private void stopDrag(MotionEvent ev) {
		dragImage = null;
		dragPosition = INVALID_POSITION;
		// the grid saw no event since the long press: end its gesture
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		// the adapter left the dropped cell blank while it was held
		((DragAdapter) getAdapter()).notifyDataSetChanged();
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (dragImage != null && getFirstVisiblePosition() + indexOfChild(child) == dragPosition) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragImage != null) {
			canvas.drawBitmap(dragImage, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}
