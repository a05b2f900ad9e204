/*
 * Pairs a constant relative upload path with three image URL fields for the big, middle and small
 * sizes.
 */
package com.fentelin.organ.server.bean.user;

public class UploadFile {
	public static final String URL = "user.php?mod=uploadavartar&cmdcode=2";
	public String url_big;
	public String url_middle;
	public String url_small;
}
