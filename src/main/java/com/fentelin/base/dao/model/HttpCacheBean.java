/*
 * Plain holder for one row of HTTP_CACHE_BEAN, filled and read by HttpCacheBeanDao.
 */
package com.fentelin.base.dao.model;

/**
 * Entity mapped to table "HTTP_CACHE_BEAN".
 */
public class HttpCacheBean {

    /**
     * Null until inserted; HttpCacheBeanDao then sets the rowid SQLite assigned.
     */
    private Long id;
    private String url;
    private String params;
    private String key;
    /**
     * A boxed Long, so an unset time stays null and is stored as SQL NULL rather than 0.
     */
    private Long createTime;
    private Long updateTime;
    private String data;

    /**
     * The no-argument constructor creates an empty bean to fill with setters.
     */
    public HttpCacheBean() {
    }

    /**
     * The argument order matches the column order HttpCacheBeanDao.readEntity reads, id through
     * data.
     */
    public HttpCacheBean(Long id, String url, String params, String key, Long createTime, Long updateTime, String data) {
        this.id = id;
        this.url = url;
        this.params = params;
        this.key = key;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
