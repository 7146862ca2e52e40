package com.mitezo.utils;

import android.util.SparseArray;

import com.mitezo.entity.IContent;

import java.util.List;

/**
 * 内容管理的工具
 */
public class ContentUtils {

    /**
     * For a list adapter's ticks keyed by position, after its list is replaced by contents: a tick
     * stays only where the same content (by id) is back at its position, and then holds the new
     * object; the others are dropped.
     */
    public static void keepSameTicks(SparseArray<IContent> ticks, List<IContent> contents) {
        for (int i = ticks.size() - 1; i >= 0; i--) {
            int position = ticks.keyAt(i);
            if (position < contents.size() && contents.get(position).getId().equals(ticks.valueAt(i).getId())) {
                ticks.setValueAt(i, contents.get(position));
            } else {
                ticks.removeAt(i);
            }
        }
    }
}
