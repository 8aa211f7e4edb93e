package com.dalnetor.Fragments;

/**
 * The 2G data plans: the rows of BrowsePlan whose category is "2G".
 */
public class Net2G_Plan extends BrowsePlan {

    @Override
    protected String getCategory() {
        return "2G";
    }
}
