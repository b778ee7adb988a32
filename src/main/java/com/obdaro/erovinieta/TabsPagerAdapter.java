/*
 * Creates a fresh fragment for the tab position it is asked for. getCount fixes the page count at
 * four, and any index from 3 up falls to the vehicles page.
 */
package com.obdaro.erovinieta;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the dashboard, in the order of its tabs: order, my vignettes, profiles, vehicles.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new TopOrderFragment();
		case 1:
			return new TopVignettesFragment();
		case 2:
			return new TopProfilesFragment();
		default:
			return new TopVehiclesFragment();
		}
	}

	@Override
	public int getCount() {
		return 4;
	}
}
