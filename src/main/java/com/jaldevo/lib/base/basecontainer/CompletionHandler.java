package com.jaldevo.lib.base.basecontainer;

/**
 * Answers one call from an H5 page: complete() hands the result back to the page's callback.
 */
public interface CompletionHandler {

    void complete(Object result);
}
