/*
 * Stand-in for the swipe list library's BaseSwipeListViewListener
 * (com.fortysevendeg.swipelistview), which no registry serves. Written from its caller
 * (ContentBaseFragment): SwipeListView calls onLastListItem when the list's last row comes into
 * view, which the caller overrides to load the next page.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** The last row of the list is visible. */
    public void onLastListItem() {
    }
}
