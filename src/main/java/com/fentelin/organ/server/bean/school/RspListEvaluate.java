package com.fentelin.organ.server.bean.school;

/**
 * 应答：课程评价的一页
 */
public class RspListEvaluate extends BaseRspList<ClassEvaluateData> {
}
