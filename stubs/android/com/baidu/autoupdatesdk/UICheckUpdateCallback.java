// Stand-in for Baidu auto-update's UICheckUpdateCallback: only what this app calls.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
