/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push, served but failing bytecode
 * verification on the JVM): the answer to a device registration.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
