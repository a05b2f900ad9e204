package com.fentelin.organ.server.bean.discovery;

public class RspDiscoverNumType {
    public int actionnum;
    public int messagenum;
}
