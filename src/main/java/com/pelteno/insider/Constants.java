package com.pelteno.insider;

/**
 * This class holds event name for SDK usage like Session Start, Inapp from Push Notifications and Test Inapps
 */
public class Constants {
    public static String SOCIAL_PROOF = "ins_social_proof";
    public static String TEST_INAPP = "test_inapp";
    public static String PUSH_INAPP = "session_start_from_push";
    public static String SESSION_START = "session_start";
}
