package com.eltatix.szapp.time;

/**
 * Wheel adapter.
 */

public interface WheelAdapter {
	
    /**
     * Gets items count
     * @return the count of wheel items
     */
	/**
	 * 获取项目数量
	 * @return 车轮项目数量
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	/**
	 * 按索引获取一个转轮项目。
	 * @param index 项目索引
	 * @return 车轮项目文本或空
	 */
	String getItem(int index);

	/**
	 * @return the maximum length of wheel item.
	 */
	/**
	 * @return 车轮项的最大长度。
	 */
	int getMaximumLength();

}
