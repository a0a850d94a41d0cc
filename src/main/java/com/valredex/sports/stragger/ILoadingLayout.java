package com.valredex.sports.stragger;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 刷新加背景的接口设置
 * Define the behavior of the Loading Layout.
 */
public interface ILoadingLayout {

	/**设置刷新过程中的Drawable*/ 
	public void setLoadingDrawable(Drawable drawable);

	/**设置正在刷新过程中的字体*/ 
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**设置刷新时的文字*/
	public void setPullLabel(CharSequence pullLabel);

	/**设置快速刷新字体*/ 
	public void setReleaseLabel(CharSequence releaseLabel);
	
	/**设置刷新时间*/
	public void setLastUpdatedLabel(CharSequence paramCharSequence);

	/**设置文本的字体*/ 
	public void setTextTypeface(Typeface tf);

}
