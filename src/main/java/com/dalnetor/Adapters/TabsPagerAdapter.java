/*
 * Supplies the five pages of a view pager. Positions 0 to 4 map, in order, to BrowsePlan,
 * Topup_plan, Net2G_Plan, Net3G_Plan and SMSPlan, and any other position yields null.
 */
package com.dalnetor.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalnetor.Fragments.BrowsePlan;
import com.dalnetor.Fragments.Net2G_Plan;
import com.dalnetor.Fragments.Net3G_Plan;
import com.dalnetor.Fragments.SMSPlan;
import com.dalnetor.Fragments.Topup_plan;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * FragmentPagerAdapter keeps the fragments it creates in this manager and calls getItem only
     * for a page that has none yet.
     */
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // a failed creation falls through to the next tab's fragment
        switch (i) {
            case 0:
                try {

                    return new BrowsePlan();

                } catch (Exception e) {
                }
            case 1:
                try {

                    return new Topup_plan();

                } catch (Exception e) {
                }
            case 2:
                try {

                    return new Net2G_Plan();

                } catch (Exception e) {
                }

            case 3:
                try {

                    return new Net3G_Plan();

                } catch (Exception e) {
                }

            case 4:
                try {

                    return new SMSPlan();

                } catch (Exception e) {
                }

        }
        return null;
    }

    @Override
    public int getCount() {
        // This must match the cases in getItem, because a position past them returns null.
        return 5;
    }


}
