package com.elredex.rachid.rachideljay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elredex.rachid.rachideljay.salat.SalatFragment;

/**
 * One SalatFragment per day, three days back to three days ahead: page 3 is today.
 */
public class MonPagerAdapter extends FragmentPagerAdapter {

    public MonPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return SalatFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 7;
    }
}
