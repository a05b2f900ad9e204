/*
 * Age filter reply holding a count and a list of ClassFilterAge.
 */
package com.fentelin.organ.server.bean.school;

public class RspFilterAgeList extends BaseRspList<ClassFilterAge> {
}
