/*
 * Course list reply that inherits a count and a page of ClassData.
 */
package com.fentelin.organ.server.bean.school;

public class RspListClass extends BaseRspList<ClassData> {
}
