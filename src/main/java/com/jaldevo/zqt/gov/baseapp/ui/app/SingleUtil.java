/*
 * Holds one refresh flag in a lazily created single instance; the first getInstance call creates
 * it and later calls return that same object.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app;

public class SingleUtil {
    private static    SingleUtil  mSingleUtil;
    private boolean isRefrsh;

    private SingleUtil(){}

    public static SingleUtil getInstance(){
        if (null == mSingleUtil) {
            mSingleUtil = new SingleUtil();
        }
        return mSingleUtil;
    }

    public boolean isRefrsh() {
        return isRefrsh;
    }

    public void setRefrsh(boolean refrsh) {
        isRefrsh = refrsh;
    }
}
