/*
 * Stand-in for the Umeng share library (com.umeng.socialize, not served by any registry): the
 * share targets.
 */
package com.umeng.socialize.bean;

/**
 * Share targets offered on the share board or reported to a UMShareListener.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    SINA,
    QQ,
    QZONE,
    MORE,
    SMS,
    EMAIL,
    FLICKR,
    FOURSQUARE,
    TUMBLR,
    POCKET,
    PINTEREST,
    INSTAGRAM,
    GOOGLEPLUS,
    YNOTE,
    EVERNOTE
}
