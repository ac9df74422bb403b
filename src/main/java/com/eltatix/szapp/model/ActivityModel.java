/*
 * Holds one activity page response: id, banner URL, floor list, name, and begin and end times as
 * epoch milliseconds. getStarAndEndTime turns the two times into one display string in the default
 * time zone, shortening it when both fall in the same month and at most one day apart.
 */
package com.eltatix.szapp.model;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 活动页面响应对象
 */
public class ActivityModel {
	/**
	 * pk
	 */
	private int id;
	/**
	 * 活动横幅
	 */
	private String bannerUrl;
	/**
	 * 活动楼层
	 */
	private List<FloorModel> floors;
	/**
	 * 活动名称
	 */
	private String name;

	/**
	 * 开始时间
	 */
	private Long beginTime;
	/**
	 * 结束时间
	 */
	private Long endTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public List<FloorModel> getFloors() {
		return floors;
	}

	public void setFloors(List<FloorModel> floors) {
		this.floors = floors;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Long beginTime) {
		this.beginTime = beginTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getStarAndEndTime() {

		// Both times must be set: unboxing a null Long here throws NullPointerException.
		Date beginTime = new Date(getBeginTime());
		Date endTime = new Date(getEndTime());

		Calendar bcal = Calendar.getInstance();
		Calendar ecal = Calendar.getInstance();

		String result;
		bcal.setTime(beginTime);
		ecal.setTime(endTime);
		SimpleDateFormat all_format = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		Log.d("time",all_format.format(beginTime) + "-" + all_format.format(endTime));

		// The short forms apply only with the same year and month and a day-of-month gap of 1 or
		// less; an end day earlier than the begin day also passes because the gap is negative.
		// Anything else, such as a range crossing a month end, prints both full yyyy/MM/dd HH:mm
		// stamps joined by a dash.
		if (bcal.get(Calendar.YEAR) == ecal.get(Calendar.YEAR)
				&& bcal.get(Calendar.MONTH) == ecal.get(Calendar.MONTH)
				&& (ecal.get(Calendar.DAY_OF_MONTH) - bcal
						.get(Calendar.DAY_OF_MONTH)) <= 1) {
			// A gap of exactly one day shows only the begin date, e.g. a begin on the 5th and an
			// end on the 6th gives just the 5th as yyyy/MM/dd.
			if (ecal.get(Calendar.DAY_OF_MONTH)
					- bcal.get(Calendar.DAY_OF_MONTH) == 1) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
				result = f.format(beginTime);
			} else {
				// A gap of 0 (or less) shows the date once followed by both clock times, e.g.
				// 10:00 and 18:00 on the same day give yyyy/MM/dd(10:00-18:00).
				SimpleDateFormat f_00 = new SimpleDateFormat("yyyy/MM/dd");
				SimpleDateFormat f_01 = new SimpleDateFormat("HH:mm");
				result = f_00.format(beginTime) + "(" + f_01.format(beginTime)
						+ "-" + f_01.format(endTime) + ")";
			}
		} else {
			result = all_format.format(beginTime) + "-"
					+ all_format.format(endTime);
		}

		return result;
	}

}
