/*
 * Holds a status filter and the relative endpoint path for fetching book orders.
 */
package com.fentelin.organ.server.bean.user;

public class BookOrdersParam {

    public int status;
    public static final String book_URL = "book.php?mod=getmybookorders&cmdcode=159";
}
