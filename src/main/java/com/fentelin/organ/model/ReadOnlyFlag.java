/*
 * Holds a visibility boolean that has no setter, so it keeps its constructor value.
 */
package com.fentelin.organ.model;

/**
 * 仅可读可见状态
 *
 */
public class ReadOnlyFlag {
    private boolean visible;

    public ReadOnlyFlag(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
