/*
 * Shows one full-page view per entry in backgrounds. Each page is a newly inflated guide item with
 * that drawable as its background. It is added to the container when the pager asks for the
 * position and removed when the pager drops it.
 */
package com.mibetro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.R;

public class GuideViewPagerAdapter extends PagerAdapter {
    //填充显示的数据及界面的上下文
    private Context context;
    /**
     * Drawable resource ids. The array length is the page count and each index sets the background
     * of one page.
     */
    private int[] backgrounds;

    public GuideViewPagerAdapter(Context context,int[] backgrounds) {
        this.context = context;
        this.backgrounds = backgrounds;
    }

    //必须实现，返回要显示的item项数
    @Override
    public int getCount() {
        return backgrounds.length;
    }

    //必须实现，判断页面是否来至于对象
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view==object);
    }

    //实例化item项，相当于BaseAdapter中的getView方法
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.layout_guide_viewpager_item, null);
        //设置图片资源
        view.setBackgroundResource(backgrounds[position]);
        container.addView(view);//添加容器
        return view;
    }

    //销毁item项
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
