/*
 * Parses one inapp content JSON object into typed pieces: a list of buttons and optional terms,
 * lead and coupon sections. The constructor does all section parsing once; later calls read those
 * results or reach into the same content object through the getJson accessors, which fall back to
 * -1 or an empty string. setBodyText writes back into that object, so the parser and whoever
 * passed the content share one mutable JSON.
 */
package com.pelteno.insider.inapps;

import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InappJsonParser {

    /**
     * The object passed to the constructor, not a copy, so writes through setBodyText are visible
     * to the caller as well.
     */
    private JSONObject mContent;
    /**
     * Filled in JSON order by the constructor; stays empty when there are no buttons or parsing
     * fails before the first one.
     */
    private ArrayList<ButtonJson> buttonJsons = new ArrayList<>();
    /**
     * Terms, lead and coupon stay null when their key is absent or parsing stops before reaching
     * them.
     */
    private TermsJson termsJson = null;
    private LeadJson leadJson = null;
    private CouponJson couponJson = null;

    public InappJsonParser(JSONObject content) {
        mContent = content;
        // Everything is parsed in one try block, so a failure anywhere, such as a button lacking
        // textSize or null content, skips the remaining buttons and every later section.
        try {
            if (mContent.has("buttons")) {
                JSONArray buttonsArray = mContent.getJSONArray("buttons");
                if (buttonsArray != null && buttonsArray.length() > 0) {
                    for (int butSize = 0; butSize < buttonsArray.length(); butSize++) {
                        JSONObject buttonObject = buttonsArray.getJSONObject(butSize);
                        // action defaults to -1, and actionHelper and buttonEvent to an empty
                        // string, when the button omits them; the other button fields are
                        // required.
                        int action= -1;
                        String actionHelper="";
                        String buttonEvent="";
                        HashMap<String, Object> buttonAttributes = new HashMap<>();
                        if(buttonObject.has("action")) {
                            action = buttonObject.getInt("action");
                        }
                        if(buttonObject.has("actionHelper")) {
                            actionHelper = buttonObject.getString("actionHelper");
                        }
                        if(buttonObject.has("buttonEvent")) {
                            buttonEvent = buttonObject.getString("buttonEvent");
                        }
                        if (buttonObject.has("buttonAttribute")) {
                            JSONObject buttonAttributeObject = buttonObject.getJSONObject("buttonAttribute");
                            // Values are stored as org.json returns them, so nested objects or
                            // arrays remain JSONObject or JSONArray instances.
                            for(Iterator<String> iterator = buttonAttributeObject.keys(); iterator.hasNext();) {
                                String key = iterator.next();
                                buttonAttributes.put(key, buttonAttributeObject.get(key));
                            }
                        }
                        buttonJsons.add(new ButtonJson(
                                buttonObject.getInt("buttonPosition"),
                                (float) buttonObject.getDouble("borderRadius"),
                                (float) buttonObject.getDouble("textSize"),
                                buttonObject.getString("backgroundColor"),
                                 buttonObject.getString("buttonText"),
                                 buttonObject.getString("textColor"),
                                action,
                                actionHelper,
                                buttonEvent,
                                buttonAttributes));
                    }
                }
            }
            if (mContent.has("terms")) {
                JSONObject termsObject = mContent.getJSONObject("terms");
                // Every terms field is required; a missing one throws and leaves termsJson null.
                termsJson = new TermsJson(
                        termsObject.getString("link"),
                        termsObject.getString("text"),
                        termsObject.getString("textColor"),
                        termsObject.getString("acceptError"),
                        (float) termsObject.getDouble("textSize")
                );
            }
            if (mContent.has("lead")) {
                JSONObject leadObject = mContent.getJSONObject("lead");
                String leadAttributeKey = "";
                // validationType defaults to 0, the value of InappConfig.VALIDATION_NONE; hintText
                // and inputError are required.
                int validationType = 0;
                if(leadObject.has("leadAttributeKey")) leadAttributeKey = leadObject.getString("leadAttributeKey");
                if(leadObject.has("validationType")) validationType = leadObject.getInt("validationType");
                leadJson = new LeadJson(
                        leadObject.getString("hintText"),
                        leadObject.getString("inputError"),
                        validationType,
                        leadAttributeKey
                );
            }
            if (mContent.has("coupon")) {
                JSONObject couponObject = mContent.getJSONObject("coupon");
                // All coupon fields are required, and the text size is narrowed to float as with
                // buttons and terms.
                couponJson = new CouponJson(
                        couponObject.getString("coupon"),
                        couponObject.getString("textColor"),
                        (float) couponObject.getDouble("textSize")
                );
            }

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Failures here are swallowed without being logged.
     */
    public void setBodyText(String bodyText) {
        try {
            mContent.put("bodyText",bodyText);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the internal list itself, so edits by a caller change what later callers see.
     */
    public ArrayList<ButtonJson> getButtonJsons() {
        return buttonJsons;
    }

    public TermsJson getTermsJson() {
        return termsJson;
    }

    public LeadJson getLeadJsons() {
        return leadJson;
    }

    public CouponJson getCouponJson() {
        return couponJson;
    }

    /**
     * Returns -1 when the key is missing or not numeric, with nothing logged; since -1 can also be
     * a real value, check contains first where that matters.
     */
    public int getJsonInt(String key) {
        int returnValue = -1;
        try {
            returnValue = mContent.getInt(key);
        } catch (Exception e) {

        }
        return returnValue;
    }

    /**
     * Also false when the parser was built with null content; this is the only accessor that
     * guards against that.
     */
    public boolean contains(String key) {
        return mContent != null && mContent.has(key);
    }

    /**
     * Returns an empty string and logs the error when the key is missing.
     */
    public String getJsonString(String key) {
        String returnValue = "";
        try {
            returnValue = mContent.getString(key);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return returnValue;
    }

    /**
     * Returns -1 and logs when the key is missing or not a number; the double is narrowed, so 0.1
     * becomes the nearest float.
     */
    public float getJsonFloat(String key) {
        float returnValue = -1;
        try {
            returnValue = (float) mContent.getDouble(key);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return returnValue;
    }

    /**
     * One parsed button; the constructor assigns every field, so the defaults declared here are
     * always replaced.
     */
    class ButtonJson  {
        private int mButtonPosition = -1;
        private int mAction = -1;
        private float mBorderRadius = -1;
        private float mTextSize = -1;
        private String mBackgroundColor = "";
        private String mButtonText = "";
        private String mTextColor = "";
        private String mActionHelper = "";
        private String mButtonEvent = "";
        private Map<String, Object> mButtonAttributes = null;

        public ButtonJson(int buttonPosition, float borderRadius, float textSize, String backgroundColor, String buttonText, String textColor, int action, String actionHelper, String buttonEvent, Map<String, Object> buttonAttribute) {
            mButtonPosition = buttonPosition;
            mBorderRadius = borderRadius;
            mTextSize = textSize;
            mBackgroundColor = backgroundColor;
            mButtonText = buttonText;
            mTextColor = textColor;
            mAction = action;
            mActionHelper = actionHelper;
            mButtonEvent =buttonEvent;
            mButtonAttributes = buttonAttribute;
        }
        public String getButtonEvent(){
            return mButtonEvent;
        }
        public int getButtonPosition() {
            return mButtonPosition;
        }

        public float getBorderRadius() {
            return mBorderRadius;
        }

        public float getTextSize() {
            return mTextSize;
        }

        public String getBackgroundColor() {
            return mBackgroundColor;
        }

        public String getButtonText() {
            return mButtonText;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public int getAction() {
            return mAction;
        }

        public String getActionHelper() {
            return mActionHelper;
        }

        /**
         * The map built by the parser, empty when the button had no buttonAttribute.
         */
        public Map<String, Object> getButtonAttributes(){
            return  mButtonAttributes;
        }
    }

    /* This class holds the 'terms' values parsed from the inapp content json. */
    class TermsJson {
        private String mLink = "";
        private String mText = "";
        private String mTextColor = "";
        private String mAcceptError = "";
        private float mTextSize = 0;

        TermsJson(String link, String text, String textColor, String acceptError, float textSize) {
            mLink = link;
            mText = text;
            mAcceptError = acceptError;
            mTextColor = textColor;
            mTextSize = textSize;
        }

        public String getLink() {
            return mLink;
        }

        public String getText() {
            return mText;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public String getAcceptError() {
            return mAcceptError;
        }

        public float getTextSize() {
            return mTextSize;
        }

        /**
         * Setters let callers replace parsed terms values afterwards; acceptError has none and
         * stays as parsed.
         */
        public void setLink(String link) {
            mLink = link;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setTextColor(String textColor) {
            mTextColor = textColor;
        }

        public void setTextSize(float textSize) {
            mTextSize = textSize;
        }
    }

    /* This class holds the 'lead' values parsed from the inapp content json. */
    class LeadJson {
        private String mHintText = "";
        private String mInputError = "";
        private String mLeadAttributeKey = "";
        private int mValidationType = 0;

        LeadJson(String hintText, String inputError, int validationType, String leadAttributeKey) {
            mHintText = hintText;
            mInputError = inputError;
            mLeadAttributeKey = leadAttributeKey;
            mValidationType = validationType;
        }


        public String getHintText() {
            return mHintText;
        }

        public String getLeadAttributeKey() {
            return mLeadAttributeKey;
        }

        public String getInputError() {
            return mInputError;
        }

        public int getValidationType() {
            return mValidationType;
        }

    }

    /* This class holds the 'coupon' values parsed from the inapp content json. */
    class CouponJson {
        private String mCoupon = "";
        private String mTextColor = "";
        private float mTextSize = -1;

        CouponJson(String coupon, String textColor, float textSize) {
            mTextSize = textSize;
            mCoupon = coupon;
            mTextColor = textColor;
        }

        public String getCoupon() {
            return mCoupon;
        }

        public float getTextSize() {
            return mTextSize;
        }

        public String getTextColor() {
            return mTextColor;
        }
    }
}
