/*
 * Wraps a value with a status code and an optional message, so observers can tell success,
 * failure, loading and auto-login apart.
 */
package com.jaldevo.lib.base.service.web

/**
 * for mvvm
 */
data class Resource<out T>(val status: Int, val data: T?, val msg: String?) {

    /**
     * These are the values stored in status; the factories below set them so callers need not.
     */
    companion object {
        const val SUCCESS = 0
        const val ERROR = 1
        const val LOADING = 2
        const val AUTO_LOGIN = 3

        fun <T> success(data: T?): Resource<T> {
            return Resource(SUCCESS, data, null)
        }

        fun <T> error(data: T?, msg: String): Resource<T> {
            return Resource(ERROR, data, msg)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(LOADING, data, null)
        }

        /**
         * Carries neither data nor message, so only the status matters.
         */
        fun <T> autoLogin(): Resource<T> {
            return Resource(AUTO_LOGIN, null, null)
        }
    }
}
