// Replacement of library swipe-action-adapter (com.wdullaer.swipeactionadapter), written from its callers in
// this project: rux/app/ui/NearbySitesFragment.java, SearchFragment.java (the four directions, isLeft).
package com.wdullaer.swipeactionadapter;

public enum SwipeDirection {
    DIRECTION_FAR_LEFT,
    DIRECTION_NORMAL_LEFT,
    DIRECTION_NORMAL_RIGHT,
    DIRECTION_FAR_RIGHT;

    public boolean isLeft() {
        return this == DIRECTION_FAR_LEFT || this == DIRECTION_NORMAL_LEFT;
    }
}
