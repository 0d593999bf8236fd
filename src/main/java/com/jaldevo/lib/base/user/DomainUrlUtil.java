/*
 * Rewrites a static String field of CommonConstants, found by its name through reflection, so any
 * later read of that field sees the new address.
 */
package com.jaldevo.lib.base.user;

import com.jaldevo.lib.base.service.CommonConstants;

import java.lang.reflect.Field;

/**
 * 动态域名：按字段名修改 CommonConstants 中的地址。
 */
public class DomainUrlUtil {

    /**
     * 把 CommonConstants 中名为 fieldName 的静态字段设为 value。
     */
    public static void changeValue(String fieldName, String value) {
        try {
            // getField finds only public fields; an unknown or inaccessible name is printed and
            // ignored, leaving the old value in place.
            Field field = CommonConstants.class.getField(fieldName);
            field.set(null, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
