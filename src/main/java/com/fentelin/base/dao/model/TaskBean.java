/*
 * Plain holder for one TASK_BEAN row, converted to and from the table by TaskBeanDao.
 */
package com.fentelin.base.dao.model;

/**
 * Entity mapped to table "TASK_BEAN".
 */
public class TaskBean {

    /**
     * Null before insert; TaskBeanDao then writes the SQLite rowid here, and it becomes the key
     * for update and delete.
     */
    private Long id;
    private String type;
    private Integer status;
    /**
     * An Integer, unlike the Long times in the other beans, and stored as such in the INTEGER
     * column.
     */
    private Integer updateTime;
    private String content;
    private String message;

    public TaskBean() {
    }

    /**
     * The argument order equals the cursor column order used in TaskBeanDao.readEntity.
     */
    public TaskBean(Long id, String type, Integer status, Integer updateTime, String content, String message) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.updateTime = updateTime;
        this.content = content;
        this.message = message;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Integer updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
