package com.eltatix.szapp.time;

/**
 * Wheel scrolled listener interface.
 */

/**
 * 滚轮滚动监听接口
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	/**
	 * 滚轮滚动开始时调用Callback方法
	 * @param wheel 已更改状态的滚轮查看
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	/**
	 * 滚轮滚动结束时调用Callback方法
	 * @param wheel 已更改状态的滚轮查看
	 */
	void onScrollingFinished(WheelView wheel);
}
