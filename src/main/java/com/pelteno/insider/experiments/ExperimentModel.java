/*
 * Mutable holder for one experiment variant as ExperimentFactory applies it. It records which view
 * to change (viewId, viewType), the values to set on that view (text, colours, image source, text
 * size, bold and italic) and whether clicks on it are counted (track). It also carries the
 * experiment and variant ids, an active flag, an app version and an activity name.
 */
package com.pelteno.insider.experiments;

public class ExperimentModel {
    /**
     * ExperimentFactory uses this as the viewMap key, the variantMatcher key and the click
     * catcher's tag, and passes it to updateExperimentAsShown.
     */
    private int experimentId;
    /**
     * Stored in variantMatcher against experimentId when the experiment is placed.
     */
    private int variantId;
    /**
     * Looked up with findViewById on the activity's decor view; if nothing matches, the experiment
     * changes nothing on screen.
     */
    private int viewId;
    private String text;
    /**
     * ExperimentFactory acts only on "Button", "TextView" and "ImageView", matched
     * case-sensitively; null or any other value is skipped.
     */
    private String viewType;
    private String textColor;
    private String backgroundColor;
    private String imageSource;
    private String activity;
    private String appVersion;
    private boolean italic;
    private boolean bold;
    private boolean active;
    private int textSize;
    /**
     * Read by trackClicks, and it has an effect only when viewType is "Button".
     */
    private boolean track;

    public int getVariantId() {
        return variantId;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public boolean isTrack() {
        return track;
    }

    public void setTrack(boolean track) {
        this.track = track;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String mAppVersion) {
        this.appVersion = mAppVersion;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String mActivity) {
        this.activity = mActivity;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean mActive) {
        this.active = mActive;
    }

    public int getExperimentId() {
        return experimentId;
    }

    public void setExperimentId(int mExperimentId) {
        this.experimentId = mExperimentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String mText) {
        this.text = mText;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String mViewType) {
        this.viewType = mViewType;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String mTextColor) {
        this.textColor = mTextColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String mBackgroundColor) {
        this.backgroundColor = mBackgroundColor;
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageSource(String mImageSource) {
        this.imageSource = mImageSource;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean mItalic) {
        this.italic = mItalic;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean mBold) {
        this.bold = mBold;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int mViewId) {
        this.viewId = mViewId;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int mTextSize) {
        this.textSize = mTextSize;
    }

    @Override
    public String toString() {
        // Prints every field except variantId and appVersion.
        return "ExperimentModel{" +
                "text='" + text + '\'' +
                ", viewType='" + viewType + '\'' +
                ", textColor='" + textColor + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", imageSource='" + imageSource + '\'' +
                ", activity='" + activity + '\'' +
                ", italic=" + italic +
                ", bold=" + bold +
                ", active=" + active +
                ", viewId=" + viewId +
                ", textSize=" + textSize +
                ", track=" + track +
                ", experimentId=" + experimentId +
                '}';
    }
}
