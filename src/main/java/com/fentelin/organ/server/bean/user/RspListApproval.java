/*
 * Approval list response that adds no members and takes all its fields from BaseRspList typed to
 * MyApprovalData.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.organ.server.bean.school.BaseRspList;

public class RspListApproval extends BaseRspList<MyApprovalData> {

}
