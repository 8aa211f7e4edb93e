package com.dalnetor.Fragments;

/**
 * The SMS plans: the rows of BrowsePlan whose category is "SMS".
 */
public class SMSPlan extends BrowsePlan {

    @Override
    protected String getCategory() {
        return "SMS";
    }
}
