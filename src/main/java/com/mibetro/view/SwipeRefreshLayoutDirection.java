/*
 * Read by ordinal from XML, so the order of the values matters.
 */
package com.mibetro.view;

/**
 * 下拉刷新 / 上拉加载的方向：TOP 为下拉刷新，BOTTOM 为上拉加载，BOTH 两者都可以。
 */
public enum SwipeRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
