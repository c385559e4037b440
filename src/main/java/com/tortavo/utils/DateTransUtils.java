/*
 * Formats a millisecond duration as hours, minutes and seconds, leaving out leading zero units.
 */
package com.tortavo.utils;

public class DateTransUtils {

    /**
     * 把毫秒数转换成“x小时x分x秒”
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        // Minutes appear whenever hours do: 3725000 ms gives 1小时2分5秒, 3600000 gives 1小时0分0秒, and
        // 5000 gives 5秒.
        if (hours > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        return sb.append(seconds % 60).append("秒").toString();
    }
}
