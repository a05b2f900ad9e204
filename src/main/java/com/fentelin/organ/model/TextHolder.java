/*
 * Holds a private String behind a getter and setter; null is stored as given.
 */
package com.fentelin.organ.model;

/**
 * 文字类型
 *
 */
public class TextHolder {
    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
