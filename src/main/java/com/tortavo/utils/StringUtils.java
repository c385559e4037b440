/*
 * Null-tolerant string checks for emptiness and equality.
 */
package com.tortavo.utils;

public class StringUtils {

    /**
     * 字符串为null或长度为0
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 两个字符串是否相等，都为null时相等
     */
    public static boolean isEquals(String a, String b) {
        // Two nulls are equal; null on only one side is unequal.
        return a == null ? b == null : a.equals(b);
    }
}
