/*
 * EditText that draws a one-pixel grey rectangle along its edges on top of its normal drawing.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/** 自定义带边框edittext */
public class CustomEditText extends EditText {
	private Paint mPaint = new Paint();
	
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.rgb(71, 70, 71));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
      
        // Lines end at width - 1 and height - 1, the last pixel column and row inside the view, so
        // all four edges stay visible.
        canvas.drawLine(0, 0, this.getWidth() - 1, 0, mPaint);  
        canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,  
                this.getHeight() - 1, mPaint);  
        canvas.drawLine(0, this.getHeight() - 1, 0, 0, mPaint);  
        canvas.drawLine(this.getWidth() - 1, this.getHeight() - 1, this.getWidth() - 1,  
                0, mPaint); 
	}
}
