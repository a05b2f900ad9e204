/*
 * Holder for one book's title, url and desc strings, kept in public fields.
 */
package com.fentelin.organ.server.bean.user;

public class BookIntro {

    public String title;
    public String url;
    public String desc;
}
