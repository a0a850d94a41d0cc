/*
 * Declares two setters for an empty view, a public one and an internal one.
 */
package com.valredex.sports.stragger;

import android.view.View;

/**
 * 一个界面的接口 setEmptyView和setEmptyViewInternal
 * setEmptyViewInternal的View一般是刷新布局
 * @hide
 */
public interface EmptyViewMethodAccessor {
	
	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
}
