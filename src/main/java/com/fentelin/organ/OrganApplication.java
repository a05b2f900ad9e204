/*
 * At process start, runs the base application setup first and then initialises the AppManager
 * singleton.
 */
package com.fentelin.organ;

import com.fentelin.base.XltApplication;
import com.fentelin.organ.util.AppManager;

public class OrganApplication extends XltApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.getInstance().init();
    }
}
