/*
 * Plain holder for one SEARCH_CACHE_BEAN row, read and written by SearchCacheDao.
 */
package com.fentelin.base.dao.model;

/**
 * Entity mapped to table "SEARCH_CACHE_BEAN".
 */
public class SearchCacheBean {
    /**
     * A value for the type field, stored in the TYPE column and usable as a filter through
     * Properties.Type.
     */
    public static final int TYPE_CIRCLE_SEARCH = 1;

    /**
     * Stays null until SearchCacheDao inserts the bean and copies back the new rowid.
     */
    private Long id;
    private Integer type;
    private Long createTime;
    private String searchText;

    public SearchCacheBean() {
    }

    /**
     * Parameters follow the column order in which SearchCacheDao.readEntity passes them.
     */
    public SearchCacheBean(Long id, Integer type, Long createTime, String searchText) {
        this.id = id;
        this.type = type;
        this.createTime = createTime;
        this.searchText = searchText;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

}
