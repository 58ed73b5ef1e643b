/*
 * Formats how long ago a millisecond timestamp was, in Chinese, against the current clock.
 */
package com.selbemex.util;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	public static String getLasttime(long lastTime){
		String result="";
		long currentTime =   System.currentTimeMillis();
		long gapTime = currentTime - lastTime;        // 两者时间差
		// A timestamp not in the past returns the empty string.
		if(gapTime > 0){
			long gapDay = gapTime / ( 1000 * 60 * 60 * 24 );
			// Example: a 3,900,000 ms gap gives 0 days, 1 hour and 5 minutes, so the hour branch
			// returns "1小时 5分钟前更新".
			long gapHour = ( gapTime - gapDay * ( 1000 * 60 * 60 * 24 )) / ( 1000 * 60 * 60 );
			long gapMin = ( gapTime - gapDay * ( 1000 * 60 * 60 * 24 ) - gapHour * ( 1000 * 60 * 60 )) / ( 1000 * 60 );
			// A gap of a day or more switches to the timestamp's own month and day in the default
			// time zone.
			if (gapDay > 0){
				Date mdate = new Date(lastTime);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mdate);
				int month = calendar.get(Calendar.MONTH) + 1;    //(0~11) 所以 +1
				int date = calendar.get(Calendar.DATE);
				result = "上次更新时间: " + month + "月" +date +"日";
			}else if(gapHour > 0){
				result= gapHour + "小时 " + gapMin + "分钟前更新";
			}else if(gapMin > 0){
				result= gapMin + "分钟前更新";
			}else{
				result= "刚刚更新";
			}
		}
		return result;
	}
}
