/*
 * Draws two translucent diagonal bands across the whole view and writes three strings along their
 * centre lines. init picks text sizes by display type and prepares the paints. onLayout caches the
 * size that onDraw builds its paths from, and setText stores the strings and requests a redraw.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.util.DisplayUtil;

public class MyLinear extends LinearLayout{
    int width;// 控件的宽度
    int height; 
    Context context;
    TextView tx;
    
    float txSize1;
    float txSize2;
    float txSize3;
    
    Path path1;
    Path path2;
    Path path3;
    Path path5;
    Paint paint1;
    Paint paint2;
    TextPaint paint3;
    Paint paint4;
    Paint paint5;
    
    String text1 = "";
    String text2 = "";
    String text3 = "";
    Rect textBounds;

	public MyLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MyLinear(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public MyLinear(Context context) {
		super(context);
		init(context);
	}
	
	
	private void init(Context context) {
		this.context = context;
    	// Display type 3 gets the larger set of text dimensions, and every other type gets the
    	// smaller set.
    	int type = DisplayUtil.getDisplayType();
    	switch (type) {
		case 3:
			txSize1 = getResources().getDimension(R.dimen.common_textsize_xxl);;
			txSize2 = getResources().getDimension(R.dimen.common_textsize_large);;
			txSize3 = getResources().getDimension(R.dimen.common_textsize_xl);;
			break;
		default:
			txSize1 = getResources().getDimension(R.dimen.common_textsize_middle);;
			txSize2 = getResources().getDimension(R.dimen.common_textsize_vvsmall);;
			txSize3 = getResources().getDimension(R.dimen.common_textsize_small);;
			break;
		}
    	path1 = new Path();
        path2 = new Path();
        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(getResources().getColor(R.color.main_ac));
        paint1.setAlpha(180);
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(getResources().getColor(R.color.theme_color));
        paint2.setAlpha(180);
        path3 = new Path();
        path5 = new Path();
        // paint3 is a TextPaint because TextUtils.ellipsize needs one to measure the first string.
        paint3 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG + TextPaint.LINEAR_TEXT_FLAG);
        paint3.setColor(getResources().getColor(R.color.text_black));
        paint3.setTextSize(txSize1);
        paint3.setAntiAlias(true);
        paint4 = new Paint(TextPaint.ANTI_ALIAS_FLAG + TextPaint.LINEAR_TEXT_FLAG);
        paint4.setColor(getResources().getColor(R.color.text_black));
        paint4.setTextSize(txSize2);
        paint4.setAntiAlias(true);
        paint5 = new Paint(TextPaint.ANTI_ALIAS_FLAG + TextPaint.LINEAR_TEXT_FLAG);
        paint5.setColor(getResources().getColor(R.color.text_white));
        paint5.setTextSize(txSize3);
        paint5.setAntiAlias(true);
        textBounds = new Rect();
        // LinearLayout skips onDraw by default; clearing this flag lets the custom drawing run.
        setWillNotDraw(false);
    }
	
    // 测量方法
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 排版方法
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        width = getWidth();
        height = getHeight();
    }

    // 绘制方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path1.reset();
        path2.reset();
        path3.reset();
        path5.reset();
        // The upper band spans 1/2 to 5/6 of the height at the left edge and 0 to 1/3 at the
        // right. path2 is the band just below it, sharing the edge from 5/6 height on the left to
        // 1/3 on the right. Both are filled at alpha 180 of 255.
        path1.moveTo(0, height / 2);
        path1.lineTo(0, height * 5 / 6);
        path1.lineTo(width, height / 3);
        path1.lineTo(width, 0);
        path1.lineTo(0, height / 2);
        
        canvas.drawPath(path1, paint1);
        
        path2.moveTo(0, height * 5 / 6);
        path2.lineTo(0, height);
        path2.lineTo(width, height / 2);
        path2.lineTo(width, height / 3);
        
        canvas.drawPath(path2, paint2);
        
        // path3 is the upper band's centre line, from 2/3 height at the left to 1/6 at the right.
        // Its length is the hypotenuse of the width and half the height, and text1 is cut with an
        // ellipsis to fit it; for 400 by 200 px, len is about 412 and textOffset2 is 30 plus
        // 40000/4800, about 38.3.
        path3.moveTo(0, height * 2 / 3);
        path3.lineTo(width, height / 6);
        String numberStr1 = String.valueOf(text1);
        paint3.getTextBounds(numberStr1, 0, numberStr1.length(), textBounds);
        double len = Math.sqrt(Math.pow(width, 2) + Math.pow(height / 2, 2));
        String ellipsizedText1 = (String) TextUtils.ellipsize(text1, paint3,(float) len, TextUtils.TruncateAt.END);
        double textOffset2 = 30.0 + (Math.pow(height, 2) / (width * 12));
        canvas.drawTextOnPath(ellipsizedText1, path3, (float)textOffset2, 0, paint3);
        String numberStr2 = String.valueOf(text2);
        paint4.getTextBounds(numberStr2, 0, numberStr2.length(), textBounds);
        int textHeight2 = textBounds.bottom - textBounds.top;
        // text2 follows the same line, pushed below text1 by its own bound height plus 10 px.
        canvas.drawTextOnPath(text2, path3, (float)textOffset2, textHeight2 + 10, paint4);
        // path5 is the lower band's centre line, from 11/12 height to 5/12. For 400 by 200 px,
        // textOffset3 is 30 plus 200000/9600, about 50.8, and text3 is lowered by a third of its
        // height.
        path5.moveTo(0, height * 11/ 12);
        path5.lineTo(width, height * 5 / 12);
        String numberStr3 = String.valueOf(text3);
        paint5.getTextBounds(numberStr3, 0, numberStr3.length(), textBounds);
        int textHeight3 = textBounds.bottom - textBounds.top;
        double textOffset3 = 30.0 + 5 * Math.pow(height, 2) / (width * 24);
        canvas.drawTextOnPath(text3, path5, (float)textOffset3, textHeight3/3, paint5);
    }
    
    public void setText(String txt1, String txt2, String txt3) {
    	text1 = txt1;
    	text2 = txt2;
    	text3 = txt3;
    	// postInvalidate only schedules the redraw, so this may be called off the UI thread.
    	postInvalidate();
    }
}
