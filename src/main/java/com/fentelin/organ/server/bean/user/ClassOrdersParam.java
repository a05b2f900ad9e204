/*
 * Holds a status filter and the relative endpoint path for course orders.
 */
package com.fentelin.organ.server.bean.user;

public class ClassOrdersParam {

    public int status;
    public static final String class_URL = "classroom.php?mod=getMyCourseOrederList&cmdcode=158";

}
