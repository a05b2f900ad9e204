package com.fentelin.organ.server.bean.user;

/**
 * Has no fields, so instances carry nothing beyond their type.
 */
public class ClassOrders {

}
