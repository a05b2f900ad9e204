/*
 * Holds a mutable int state; STATE_ACTIVE names the value 1, but the constructor and setter accept
 * any int.
 */
package com.fentelin.organ.model;

public class CounterHolder {
    private int state;

    public static final int STATE_ACTIVE = 1;

    public CounterHolder(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
