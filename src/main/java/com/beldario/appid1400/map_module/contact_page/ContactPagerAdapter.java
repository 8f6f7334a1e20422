package com.beldario.appid1400.map_module.contact_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.beldario.appid1400.R;

/**
 * Pager adapter over activity.items. It keeps activity.fragments in step with the pages that are
 * alive.
 */
class ContactPagerAdapter extends FragmentStatePagerAdapter {
	final BaseContactPageActivity activity;
	
	public ContactPagerAdapter(BaseContactPageActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

    @Override
    public int getCount() {
        return activity.items.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each newly built fragment carries its page index under "position".
        ContactPageFragment fragment = new ContactPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }
    
    @Override
	public Object instantiateItem(ViewGroup container, int position) {
    	Fragment fragment = (Fragment)super.instantiateItem(container, position);
    	// Every page built, shown or a neighbour made ahead, goes into the fragment map.
    	activity.fragments.put(position, fragment);
    	return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The page shown becomes activity.currentFragment and currentPosition, and loads its
        // more-info once each time it comes into view.
        if (object != activity.currentFragment) {
            activity.currentFragment = (ContactPageFragment) object;
            activity.currentPosition = position;
            activity.openMoreInfo();
        }
    }
    
    @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
    	// The page is removed from the map before its fragment is released.
    	activity.fragments.remove(position);
    	super.destroyItem(container, position, object);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
      // Titles count from 1, so position 0 reads as the label followed by " 1".
      return activity.getString(R.string.contact_page_position) + " " + (position + 1);
    }
}
