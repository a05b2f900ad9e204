/*
 * Request types implement these two getters: one gives the endpoint address, the other the
 * parameters as a JSON string.
 */
package com.fentelin.organ.server.bean.school;

/**
 * 请求：接口地址和请求参数（JSON）
 */
public interface IBaseReq {
    String getReqUrl();

    String getReqParams();
}
