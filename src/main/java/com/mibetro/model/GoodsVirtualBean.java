package com.mibetro.model;

/** Reply of /android/goodslist for the virtual goods tab: the same shape as the whole list. */
public class GoodsVirtualBean extends GoodsAllBean {
}
