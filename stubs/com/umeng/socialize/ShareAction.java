/*
 * Stand-in for the Umeng share library (com.umeng.socialize, not served by any registry): one
 * share, either as a share board to pick a target from or as a share to one target.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Builds one share. {@link #open()} shows the share board, a list of the display list's targets,
 * and hands the picked one to the board listener. {@link #share()} sends the web link's title
 * and URL as plain text through the system share sheet.
 */
public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private ShareBoardlistener mBoardListener;
    private UMWeb mWeb;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
        ContextUtil.setContext(activity);
    }

    /**
     * Sets the targets the share board lists, in order.
     */
    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    /**
     * Sets the listener told which target was picked on the share board.
     */
    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    /**
     * Sets the web link to share.
     */
    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    /**
     * Sets the target {@link #share()} shares to.
     */
    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    /**
     * Sets the listener told how {@link #share()} went.
     */
    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Shows the share board. Picking a target calls the board listener with it.
     */
    public void open() {
        final SHARE_MEDIA[] list = mDisplayList;
        String[] labels = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            labels[i] = label(list[i]);
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mBoardListener != null) {
                            mBoardListener.onclick(new SnsPlatform(list[which]), list[which]);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Offers the web link (title, description if any, URL) as plain text to the apps that take
     * shares, through the system share sheet. Reports onStart, then onResult once the sheet is
     * up, or onError with the exception if no app can take it.
     */
    public void share() {
        if (mListener != null) {
            mListener.onStart(mPlatform);
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(mWeb.getTitle())) {
            text.append(mWeb.getTitle()).append('\n');
        }
        if (!TextUtils.isEmpty(mWeb.getDescription())) {
            text.append(mWeb.getDescription()).append('\n');
        }
        text.append(mWeb.getUrl());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            mActivity.startActivity(Intent.createChooser(send, "分享到" + label(mPlatform)));
        } catch (ActivityNotFoundException e) {
            if (mListener != null) {
                mListener.onError(mPlatform, e);
            }
            return;
        }
        if (mListener != null) {
            mListener.onResult(mPlatform);
        }
    }

    /** Chinese name of a target as shown on the share board. */
    private static String label(SHARE_MEDIA platform) {
        if (platform == null) {
            return "";
        }
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case WEIXIN_FAVORITE:
                return "微信收藏";
            case SINA:
                return "新浪微博";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            case MORE:
                return "更多";
            case SMS:
                return "短信";
            case EMAIL:
                return "邮件";
            case YNOTE:
                return "有道云笔记";
            case EVERNOTE:
                return "印象笔记";
            case GOOGLEPLUS:
                return "Google+";
            default:
                // FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM: the service's own name.
                String name = platform.name();
                return name.charAt(0) + name.substring(1).toLowerCase();
        }
    }
}
