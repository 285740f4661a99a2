/*
 * Supplies a view pager with fragments and titles held in two parallel lists that share indices.
 * Add, replace and delete change both lists together so they stay the same length. Only clear
 * calls notifyDataSetChanged; after the other changes the caller must call it for the pager to
 * update.
 */
package com.peldaro.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentStatePagerAdapter {
	
	static final boolean DEBUG_MODE = false;
	static final String TAG = PagerAdapter.class.getSimpleName();
	
	private List<Fragment> mContentList = new ArrayList<Fragment>();
	private List<CharSequence> mContentTitle = new ArrayList<CharSequence>();
	
	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void addFragment(Fragment fragment,CharSequence fragmentTitle) {
		mContentList.add(fragment);
		mContentTitle.add(fragmentTitle);
	}
	
	public void replaceFragment(Fragment fragment,CharSequence fragmentTitle, int position) {
	    // The position must already exist; set does not grow the lists.
	    mContentList.set(position,fragment);
	    mContentTitle.set(position,fragmentTitle);
	}
	
	public void deleteFragment(int position) {
	    // Removing by index shifts every later fragment and title down by one.
	    mContentList.remove(position);
	    mContentTitle.remove(position);
	}
	
	public void clear() {
	    mContentList.clear();
        mContentTitle.clear();
        notifyDataSetChanged();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContentTitle.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		 return mContentList.get(position);
	}

	@Override
	public int getCount() {
		// The list is created at construction, so this returns the list's size.
		return mContentList == null ? 0 : mContentList.size();
	}

}
