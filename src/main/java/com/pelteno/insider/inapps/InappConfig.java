/*
 * Integer codes that describe inapp content: inapp kinds, button actions, input validation,
 * placement and layout choices, button arrangements, and a default delay. Several groups reuse the
 * same small values, so a number such as 1 only has meaning together with the field it was read
 * for.
 */
package com.pelteno.insider.inapps;

/**
 * This class contains the possible choices of the inapp content except default ones.
 */
public class InappConfig {
    public static final int INAPP_TYPE_PROOF = 1;
    public static final int INAPP_TYPE_LEAD = 2;
    public static final int INAPP_TYPE_COUPON = 3;

    /**
     * Action codes are not contiguous, and values between them, such as 4 or 7, have no constant
     * here.
     */
    public static final int COPY_TEXT = 0;
    public static final int OPEN_SETTINGS = 1;
    public static final int PUSH_PERMISSION = 2;
    public static final int DEEP_LINK = 3;
    public static final int LEAD = 6;
    public static final int OPEN_TERMS = 10;

    public static final int VALIDATION_NONE = 0;
    public static final int VALIDATION_EMAIL = 1;
    public static final int VALIDATION_PHONE = 2;

    /**
     * Placement codes are split up: TYPE_TOP 0, TYPE_MIDDLE 1, TYPE_BOTTOM 2 and TYPE_FULL_SCREEN
     * 3 form one group, and the lead and layout codes are declared between them.
     */
    public static final int TYPE_MIDDLE = 1;
    public static final int TYPE_TOP = 0;

    public static final int TYPE_LEAD_TOP = 0;
    public static final int TYPE_LEAD_BOTTOM = 2;
    public static final int TYPE_LEAD = 1;
    public static final int LAYOUT_TITLE_AND_BODY_ONLY = 0;
    public static final int LAYOUT_IMAGE_ON_LEFT = 1;
    public static final int LAYOUT_IMAGE_ON_RIGHT = 2;
    public static final int LAYOUT_IMAGE_ON_TOP = 3;
    public static final int LAYOUT_IMAGE_ONLY = 4;
    public static final int LAYOUT_HTML_ONLY = 5;
    public static final int TYPE_BOTTOM = 2;
    public static final int TYPE_FULL_SCREEN = 3;

    public static final int TYPE_COUPON_TOP = 0;
    public static final int TYPE_MIDDLE_COUPON = 1;
    public static final int TYPE_COUPON_BOTTOM = 2;

    public static final int BUTTON_SINGLE = 0;
    public static final int BUTTON_DOUBLE_STACKED = 1;
    public static final int BUTTON_DOUBLE_ADJACENT = 2;
    public static final int BUTTON_NONE = 3;
    public static final int BUTTON_LARGE = 4;
    public static final int BUTTON_BOTTOM_TOP = 5;

    public static final int TYPE_SHOW_COUPON = 0;

    public static final int INAPP_DEFAULT_DELAY = 400;
}
