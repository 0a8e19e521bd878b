/*
 * Serves a caller-supplied list of fragments to a ViewPager through FragmentPagerAdapter. The
 * position indexes the list directly and the list size is the page count.
 */
package com.mibetro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TicketMallViewpagerAdater extends FragmentPagerAdapter {
	List<Fragment> fragments=new ArrayList<Fragment>();
	public TicketMallViewpagerAdater(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		// The caller's list reference replaces the empty initial list.
		this.fragments=fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
