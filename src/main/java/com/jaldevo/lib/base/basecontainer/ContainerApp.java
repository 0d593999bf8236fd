package com.jaldevo.lib.base.basecontainer;

/**
 * An H5 app to open: its entry url, id and display name.
 */
public interface ContainerApp {

    String getUrl();

    String getId();

    String getName();
}
