package com.fentelin.organ.server.bean.discovery;

import java.util.List;

public class RspAction {
    public int count;
    public List<Action> list;
}
