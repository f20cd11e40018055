/*
 * Callback contract that reports a TwoDScrollView's new and previous scroll offsets on both axes.
 */
package com.obderex.ERA_EDTA_2015.Helper;

public interface ScrollViewListener {

	   void onScrollChanged(TwoDScrollView scrollView,
	int x, int y, int oldx, int oldy);

}
