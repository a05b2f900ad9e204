/*
 * Plain data holder for one circle: ids, name, type and visibility flags, description, age group,
 * images, topic table, creator id, and member and topic counts.
 */
package com.fentelin.base.server.bean;

public class BabyCircle {
    public long circle_id;
    public String circle_name;
    public long belong_id;
    public int circle_type;
    public int is_public;
    public int is_system;
    public String description;
    public String age_group;
    public String circle_bg;
    public String circle_photo;
    public String topic_table;
    public long create_uid;
    public int members_count;
    public int topics_count;
    public int day_topics_count;


}
