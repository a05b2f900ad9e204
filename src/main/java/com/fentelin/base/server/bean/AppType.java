/*
 * Plain holder for an app box type's code, name, description, picture and default model.
 */
package com.fentelin.base.server.bean;

/**
 * 微应用BOX
 */
public class AppType {
    public String default_model;
    public int type;
    public String type_desc;
    public String type_name;
    public String type_pic;

}
