package com.like.sortlist;

import java.nio.charset.Charset;

/**
 * An item of a letter-sorted list. sortLetters is the upper-case initial of its name: the pinyin
 * initial for a Chinese character, the letter itself for a Latin one, "#" for anything else.
 */
public class BaseSort {

    /**
     * Where each initial's characters begin in GB2312's first level (its 3755 common characters,
     * which it orders by pinyin), e.g. 0xB0A1 "啊" begins A and 0xB0C5 "芭" begins B. The last
     * entry is the end of that level. No pinyin begins with I, U or V.
     */
    private static final int[] GB2312_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
            0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String GB2312_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * 显示数据拼音的首字母
     */
    public String sortLetters;

    /**
     * Sets sortLetters from the item's own name; a subclass with a name overrides this.
     */
    public void setSortLetters() {
    }

    /**
     * Sets sortLetters from the first character of name, e.g. "张三" gives "Z", "anna" gives "A",
     * "123", "" and null give "#".
     */
    public void setSortLetters(String name) {
        sortLetters = "#";
        if (name == null || name.isEmpty()) {
            return;
        }
        char first = name.charAt(0);
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            sortLetters = String.valueOf(Character.toUpperCase(first));
            return;
        }
        byte[] bytes = String.valueOf(first).getBytes(GB2312);
        if (bytes.length != 2) {
            return;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        for (int i = 0; i < GB2312_LETTERS.length(); i++) {
            if (code >= GB2312_STARTS[i] && code < GB2312_STARTS[i + 1]) {
                sortLetters = String.valueOf(GB2312_LETTERS.charAt(i));
                return;
            }
        }
    }
}
