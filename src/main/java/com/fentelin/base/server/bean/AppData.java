/*
 * Holds one app box entry with its type, flags and module list; equality and hashing use only
 * appboxid, so two entries with the same id match in sets and maps whatever their other fields.
 */
package com.fentelin.base.server.bean;

import java.util.LinkedList;

public class AppData {
    /**
     * Shared instance whose fields all keep their defaults: appboxid 0 and null references.
     */
    public static AppData EMPTY = new AppData();
    public long appboxid;
    public String appname;
    public AppType apptype;
    public int ismanager;
    public int iscreater;
    public String invitecode;
    public String memo;
    public String modellist;
    public int flag;
    public LinkedList<AppModule> modelname;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AppData appData = (AppData) o;

        if (appboxid != appData.appboxid)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (appboxid ^ (appboxid >>> 32));
    }
}
