package com.jaldevo.lib.base.service.web.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 下载进度回调：网络线程上报的进度在主线程回调 onProgress，可直接更新界面。
 */
public abstract class DownloadProgressHandler {

    private static final int MSG_PROGRESS = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                ProgressBean bean = (ProgressBean) msg.obj;
                onProgress(bean.getBytesRead(), bean.getContentLength(), bean.isDone());
            }
        }
    };

    protected abstract void onProgress(long bytesRead, long contentLength, boolean done);

    /**
     * 由网络线程调用，把进度转到主线程。
     */
    void sendProgress(long bytesRead, long contentLength, boolean done) {
        ProgressBean bean = new ProgressBean();
        bean.setBytesRead(bytesRead);
        bean.setContentLength(contentLength);
        bean.setDone(done);
        mHandler.obtainMessage(MSG_PROGRESS, bean).sendToTarget();
    }
}
