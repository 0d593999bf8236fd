/*
 * Forwards every received broadcast to a single listener as the code from
 * NetWorkUtils.getNetWorkType, read when the broadcast arrives.
 */
package com.jaldevo.lib.container.x5jsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldevo.lib.container.x5jsapi.util.NetWorkUtils;

/**
 * 网络变化广播（android.net.conn.CONNECTIVITY_CHANGE），把当前网络类型交给监听者：
 * 0 无网络，1 WiFi，2/3/4 为 2G/3G/4G，5 其他已连接网络。
 */
public class NetStatusReceiver extends BroadcastReceiver {

    private INetStatusListener netStatusListener;

    public interface INetStatusListener {
        void getNetState(int state);
    }

    /**
     * Replaces any earlier listener; null makes onReceive drop broadcasts.
     */
    public void setNetStateListener(INetStatusListener listener) {
        this.netStatusListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (netStatusListener != null) {
            // The intent's extras are not read; the network type is queried fresh.
            netStatusListener.getNetState(NetWorkUtils.getNetWorkType(context));
        }
    }
}
