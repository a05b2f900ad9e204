package com.fentelin.organ.server.bean.school;

/**
 * 应答：课程分类
 */
public class RspListClassType extends BaseRspList<ClassificationData> {
}
