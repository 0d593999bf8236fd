/*
 * Stand-in for the OpenInstall SDK (com.fm.openinstall, not served by any registry): the install
 * or wake-up data handed to the app.
 */
package com.fm.openinstall.model;

/**
 * The channel code and the bound data carried by an install or wake-up link.
 */
public class AppData {

    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
