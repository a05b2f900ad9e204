/*
 * Callback through which account calls return a reply or a ServerError.
 */
package com.fentelin.base.server;

public interface ResponseCallback<T> {
    void onResponse(T response, ServerError error);
}
