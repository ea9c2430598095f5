/*
 * Builds date strings from the current clock in the device's default time zone: a yyyy-MM-dd date
 * some months back, and a full yyyy-MM-dd HH:mm:ss timestamp.
 */
package com.android.moneymiao.fortunecat.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//将date类型值转换为指定的格式类型
public class DateUtil {

    public static String getMonthBefore(int MonthBefore) {
        Date dNow = new Date();   //当前时间
        Date dBefore = new Date();
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(dNow);//把当前时间赋给日历
        // Calendar clamps the day, so going back from the 31st into a 30-day month gives the 30th;
        // a negative count moves forward.
        calendar.add(Calendar.MONTH, -MonthBefore);  //设置为前MonthBefore月
        dBefore = calendar.getTime();   //得到前月的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //设置时间格式
        String dateBefore = sdf.format(dBefore);
        return dateBefore;
    }
    public static String getCurrentTime() {
        Date dNow = new Date();   //当前时间
        // "HH" is the 00–23 hour, so 13:05:00 formats as 13:05:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(dNow);
        return currentTime;
    }
}
