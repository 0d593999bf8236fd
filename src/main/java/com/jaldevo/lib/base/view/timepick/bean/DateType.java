package com.jaldevo.lib.base.view.timepick.bean;

/**
 * 选择器类型：年月日 / 时分 / 年月日时分
 */
public enum DateType {
    TYPE_YMD,
    TYPE_HM,
    TYPE_YMDHM
}
