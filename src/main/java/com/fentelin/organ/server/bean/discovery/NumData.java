package com.fentelin.organ.server.bean.discovery;

/**
 * 请求：发现页的未读数，时间（秒）之后的算未读
 */
public class NumData {
    public long appboxid;
    public long actiontime;
    public long messagetime;
}
