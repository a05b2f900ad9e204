/*
 * Holds one public, mutable boolean set at construction.
 */
package com.fentelin.organ.model;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
