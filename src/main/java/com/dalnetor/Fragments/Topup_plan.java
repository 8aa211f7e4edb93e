package com.dalnetor.Fragments;

/**
 * The top-up (talktime) plans: the rows of BrowsePlan whose category is "Topup".
 */
public class Topup_plan extends BrowsePlan {

    @Override
    protected String getCategory() {
        return "Topup";
    }
}
