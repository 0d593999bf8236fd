package com.jaldevo.lib.base;

/**
 * 基础库公共常量：各应用可在启动时改写图标资源
 */
public class BaseConstants {
    /** 标题栏返回图标（位图，页面会取它的颜色） */
    public static int IV_BACK_RESOURCE_ID = R.mipmap.ic_back_black_notext;
    /** 标题栏右侧“更多”图标 */
    public static int IC_RIGHT_MORE = R.mipmap.ic_right_more_black;
    /** 应用图标（分享缩略图等） */
    public static int IC_LAUNCHER = R.mipmap.ic_launcher;
    /** “我的”相关接口路径（收藏等） */
    public static String MINE = "v3/gov/user/";
    /** H5 是否由点击链接打开 */
    public static boolean isClickURL = false;
}
