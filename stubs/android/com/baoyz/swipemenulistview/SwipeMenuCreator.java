// Stand-in for SwipeMenuListView's SwipeMenuCreator: only what this app calls.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
