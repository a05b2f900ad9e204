/*
 * Event that carries a changed user name to subscribers, which read it with getName.
 */
package com.fentelin.organ.server.bean.user.event;

/**
 * 用户改了姓名，MineHomeFragment 收到后更新显示。
 */
public class ModifyUserNameEvent {
    private String name;

    public ModifyUserNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
