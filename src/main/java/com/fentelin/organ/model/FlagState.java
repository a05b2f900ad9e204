/*
 * Holds a private boolean behind a getter and setter; the constructor supplies its first value.
 */
package com.fentelin.organ.model;

/**
 * 标记状态
 *
 */
public class FlagState {
    private boolean enabled;

    public FlagState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
