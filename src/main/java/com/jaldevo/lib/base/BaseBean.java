package com.jaldevo.lib.base;

import java.io.Serializable;

/**
 * 请求体、数据类的公共父类。
 */
public class BaseBean implements Serializable {
}
