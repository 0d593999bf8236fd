package com.jaldevo.lib.base;

/**
 * A screen that attaches its presenters in register() and detaches them in unRegister().
 */
public interface IRegister {

    void register();

    void unRegister();

    String version();
}
