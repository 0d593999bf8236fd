/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push, served but failing bytecode
 * verification on the JVM): one push message.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    /** The key-value pairs the sender attached. */
    public Map<String, String> extra = new HashMap<>();
}
