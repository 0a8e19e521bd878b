/*
 * Pages a caller-built list of views through a ViewPager, with tab titles taken from a parallel
 * list of nav entries. views and navData are index-aligned: position selects both the page view
 * and its title. setData swaps both lists and notifies the pager.
 */
package com.mibetro.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.model.NavBean;

import java.util.List;

/**
 * viewpager适配器
 */

public class TabViewPagerAdapter extends PagerAdapter {
    /**
     * Pages are the caller's own views, added and removed directly. getCount reads views, so an
     * adapter built with the no-argument constructor needs setData before the pager queries it.
     */
    private List<View> views;
    private List<NavBean.NavData> navData;
    public  TabViewPagerAdapter(){}
    public TabViewPagerAdapter(List<View> views,List<NavBean.NavData> navData){
        this.views=views;
        this.navData=navData;
    }

    /**
     * 设置数据
     * @param views
     * @param navData
     */
    public void setData(List<View> views,List<NavBean.NavData> navData){
        this.views=views;
        this.navData=navData;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 得到每个页面
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    /**
     * 移除页卡
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed by position from views rather than through the passed object; both
        // refer to the same view, since instantiateItem returns views.get(position).
        container.removeView(views.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
       // navData must have at least as many entries as views, or a title lookup runs past its end.
       return navData.get(position).getName();
    }
}
