/*
 * Gives list adapters a shared backing list and a context. Count, item and id are answered from
 * that list, so subclasses only supply getView.
 */
package com.mibetro.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 主要用来写各种adapter的适配
 */
public abstract class BaseAppAdapter<T> extends BaseAdapter {

  /**
   * 数据源
   */
  public List<T> items = new ArrayList<>();

  /**
   * 上下文对象
   */
  public Context context;

  /**
   * The given list replaces the empty default and is used directly, so later changes to it appear
   * after notifyDataSetChanged. A null list makes getCount throw.
   */
  public BaseAppAdapter(Context context, List<T> data) {
    this.context = context;
    items = data;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they change whenever items shift.
    return position;
  }

  @Override
  public abstract View getView(int position, View convertView, ViewGroup parent);
}
