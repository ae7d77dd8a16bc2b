/*
 * A plain mutable holder for a notification's text, image URL, campaign and variant identifiers,
 * landing class and icon and color values. Each field has a getter and a setter that store and
 * return values as given, with no validation.
 */
package com.pelteno.insider.services;

public class NotificationModel {

    private String message;

    private String title;

    private String imageUrl;

    private String campId;

    private String campType;

    private String variantId;

    /**
     * Holds a Class object, not a path string.
     */
    private Class landingClassPath;

    /**
     * Like pushLargeIcon and pushColor, stays 0 until set, while the reference fields stay null.
     */
    private int pushIcon;

    private int pushLargeIcon;

    private int pushColor;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCampId() {
        return campId;
    }

    public void setCampId(String campId) {
        this.campId = campId;
    }

    public String getCampType() {
        return campType;
    }

    public void setCampType(String campType) {
        this.campType = campType;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public Class getLandingClassPath() {
        return landingClassPath;
    }

    public void setLandingClassPath(Class landingClassPath) {
        this.landingClassPath = landingClassPath;
    }

    public int getPushIcon() {
        return pushIcon;
    }

    public void setPushIcon(int pushIcon) {
        this.pushIcon = pushIcon;
    }

    public int getPushLargeIcon() {
        return pushLargeIcon;
    }

    public void setPushLargeIcon(int pushLargeIcon) {
        this.pushLargeIcon = pushLargeIcon;
    }

    public int getPushColor() {
        return pushColor;
    }

    public void setPushColor(int pushColor) {
        this.pushColor = pushColor;
    }

}
