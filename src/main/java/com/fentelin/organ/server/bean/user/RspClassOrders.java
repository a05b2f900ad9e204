package com.fentelin.organ.server.bean.user;

import java.util.List;

/**
 * Response wrapping a list of ClassOrders; the field has package access and no accessors.
 */
public class RspClassOrders {
	List<ClassOrders> list;
}
