/*
 * Topic record where only ctime is numeric; counts, ids and flags such as browsecount, likecount,
 * tid and isopen are kept as strings.
 */
package com.fentelin.organ.server.bean.user;

public class MyTopic {

	public long ctime;
	public String title;
	public String browsecount;
	public String ptime;
	public String curl;
	public String attachinfo;
	public String commentcount;

    public String tid;
    public String cid;
    public String cname;
    public String isessence;
    public String isopen;
    public String likecount;

}
