/*
 * Callback passed to HttpClient.postJson for a parsed reply or error.
 */
package com.fentelin.base.server;

public interface ResultCallback<T> {
    void onResponse(T response, ServerError error);
}
