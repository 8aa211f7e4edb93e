package com.dalnetor.Utills;

/**
 * Addresses the app talks to, and the device id sent with every operation.
 */
public class ApiConstants {

    /**
     * The operation endpoint and the base of the Retrofit calls; runs and tests may change it.
     */
    public static String BaseUrl = "http://127.0.0.1:8080/api/";

    /**
     * Set by SplashActivity from the device's ANDROID_ID.
     */
    public static String deviceid;

    /**
     * The store page; the package name is appended.
     */
    public static String PlayStoreUrl = "http://127.0.0.1:8080/store/apps/details?id=";
}
