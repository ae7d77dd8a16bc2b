package com.pelteno.insider;

/**
 * This class created to keep all SDK configurations like custom endpoint URL.
 */
public class Config {
    public static Class landingActivity;
    public static String customEndpoint = "";
    public static String partnerName = "";
    public static String googleAppId = "";

    public static int pollingGeofence = 0;
    public static boolean pushCollapse = false;

    // The Switch for Location Code . Set false for disabling Location Module in Runtime
    public static boolean locationEnabled = false;

}
