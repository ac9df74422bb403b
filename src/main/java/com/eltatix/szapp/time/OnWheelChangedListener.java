package com.eltatix.szapp.time;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */

/**
 * 滚轮变化监听接口
 * <p>当当前滚轮位置改变时，会调用该onChanged()方法
 * <p>1.设置新的滚轮位置
 * <p>2.滚轮移动时
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 */
	/**
	 * 当前项目更改时调用Callback方法
	 * @param wheel 状态已更改的滚轮视图
	 * @param oldValue 当前项目的旧值
	 * @param newValue 当前项目的新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
