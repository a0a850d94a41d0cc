/*
 * Two-pane drawer container that expects one FrameLayout child holding the menu at index 0 and the
 * content at index 1. On first measure it widens both to the screen width and sets the open offset
 * to two thirds of it. openMenu and closeMenu flip isOpen, scroll the content's children by that
 * offset or back to 0, and notify the ToggleListener, which must be set before either runs.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.ScreenUtils;

public class MainSlidingMenu extends FrameLayout {
	private int mScreenWidth;
	/**
	 * 侧滑菜单的宽度
	 */
	private int mMenuWidth;
	/**
	 * 侧滑菜单
	 */
	private ViewGroup mMenu;
	/**
	 * 主页面
	 */
	private ViewGroup mContent;
	/**
	 * 第一次测量初始化
	 */
	private boolean once;
	/**
	 * 侧滑菜单是否打开
	 */
	private boolean isOpen = false;
	
	private ToggleListener toggleListener;

	public MainSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScreenWidth = ScreenUtils.getScreenWidth(context);
		topBarHeight = DisplayUtil.dip2px(50.0F);
	}

	public MainSlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainSlidingMenu(Context context) {
		this(context, null, 0);
	}
	
	public boolean isMainScreenShowing() {
		return isOpen;
	}
	/**
	 * 设置宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The once flag is raised only by a layout pass that reports a change, so every measure
		// before that re-reads the children and resets their widths; a 1080 px screen gives an
		// offset of 720.
		if (!once) {
			FrameLayout wrapper = (FrameLayout) getChildAt(0);
			mMenu = (ViewGroup) wrapper.getChildAt(0);
			mContent = (ViewGroup) wrapper.getChildAt(1);
			mMenuWidth = mScreenWidth * 2 / 3;
			mMenu.getLayoutParams().width = mScreenWidth;
			mContent.getLayoutParams().width = mScreenWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			once = true;
		}
	}
	
	/**
	 * The constructor overwrites this with 50 dp in pixels, so 100 is only the value seen before
	 * the constructor body runs.
	 */
	private int topBarHeight = 100;
	float xLast = 0;
	float yLast = 0; 
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With a 1080 px screen, touches left of x 360 and below the top bar are taken from the
		// children, but only while the menu is open.
		float xNow = ev.getX();
		float yNow = ev.getY();
		// 菜单打开时拦截左侧三分之一区域（顶栏以下）的触摸
		return isOpen && xNow < mScreenWidth/3 && yNow > topBarHeight;
	}

	
	public void openMenu() {
		if (isOpen)
			return;
		isOpen = true;
		mContent.scrollTo(mMenuWidth, 0);
		toggleListener.toggleOption();
	}

	public void closeMenu() {
		if (!isOpen)
			return;
		isOpen = false;
		mContent.scrollTo(0, 0);
		toggleListener.toggleOption();
	}

	/**
	 * 打开或关闭menu
	 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
	
	public void setToggleListener(ToggleListener toggle) {
		toggleListener = toggle;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public interface ToggleListener {
		public void toggleOption();
	}
}
