package com.mitezo.utils;

/**
 * 内容管理的工具
 */
public class ContentUtils {
}
