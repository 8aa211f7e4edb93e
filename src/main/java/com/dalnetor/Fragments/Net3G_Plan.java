package com.dalnetor.Fragments;

/**
 * The 3G data plans: the rows of BrowsePlan whose category is "3G".
 */
public class Net3G_Plan extends BrowsePlan {

    @Override
    protected String getCategory() {
        return "3G";
    }
}
