/*
 * Holds one public, mutable long id set at construction.
 */
package com.fentelin.organ.model;

public class IdHolder {
    public long id;

    public IdHolder(long id) {
        this.id = id;
    }
}
