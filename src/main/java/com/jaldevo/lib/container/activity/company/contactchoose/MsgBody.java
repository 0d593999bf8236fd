/*
 * One recipient of a forwarded message; the company activity builds one for each picked person.
 */
package com.jaldevo.lib.container.activity.company.contactchoose;

/**
 * 转发消息的一个接收人
 */
public class MsgBody {

    private String userId;
    private String imId;
    private String userName;

    public MsgBody(String userId, String imId, String userName) {
        this.userId = userId;
        this.imId = imId;
        this.userName = userName;
    }
}
