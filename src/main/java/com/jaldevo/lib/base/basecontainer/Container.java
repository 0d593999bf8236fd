package com.jaldevo.lib.base.basecontainer;

/**
 * A screen that hosts an H5 app: what it runs, at which trust level, against which environment.
 */
public interface Container {

    ContainerEnv env();

    ContainerLevel level();

    ContainerType type();
}
