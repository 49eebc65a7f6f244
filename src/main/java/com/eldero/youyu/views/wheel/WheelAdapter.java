package com.eldero.youyu.views.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	
	/**
	 * 获取item条目数量
	 * @return
	 */
    int getItemsCount();
    /**
     * 获取具体的item数据
     * @param index
     * @return
     */
    String getItem(int index);
    /**
     * 获取数据的最大长度
     * @return
     */
    int getMaximumLength();
}
