/*
 * Holds one news item's texts, ids and list position and moves it between Android components as a
 * Parcelable; Article extends it and appends its author after these fields. The Parcel constructor
 * and writeToParcel must list the fields in the same order, or every later value, a subclass's
 * included, comes back shifted. Two helpers turn the spot text into display forms: a parsed HTML
 * CharSequence and a full HTML page whose font size follows a chosen step. setPosition returns the
 * item itself for chained use.
 */
package com.prilelin.android.app.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

/**
 * A news item as the news API sends it; position is the item's index in the list it was shown in.
 */
public class Manset implements Parcelable {
    private String headline;
    private String spot;
    private String imageurl;
    private String newsid;
    private String link;
    private String date;
    private String comment_count;
    /**
     * These three start as "0" only for items made with the no-argument constructor; the Parcel
     * constructor overwrites them with whatever was written, null included.
     */
    private String news_comment = "0";
    private String fotogaleriid = "0";
    private String videogaleriid = "0";
    private String album_id;
    private int position;

    public Manset() {
    }

    /**
     * Reads the eleven strings and then the int in writeToParcel's order; Article's constructor
     * calls this first and reads its author afterwards, so the base order must stay unchanged.
     */
    protected Manset(Parcel in) {
        headline = in.readString();
        spot = in.readString();
        imageurl = in.readString();
        newsid = in.readString();
        link = in.readString();
        date = in.readString();
        comment_count = in.readString();
        news_comment = in.readString();
        fotogaleriid = in.readString();
        videogaleriid = in.readString();
        album_id = in.readString();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headline);
        dest.writeString(spot);
        dest.writeString(imageurl);
        dest.writeString(newsid);
        dest.writeString(link);
        dest.writeString(date);
        dest.writeString(comment_count);
        dest.writeString(news_comment);
        dest.writeString(fotogaleriid);
        dest.writeString(videogaleriid);
        dest.writeString(album_id);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Manset> CREATOR = new Creator<Manset>() {
        @Override
        public Manset createFromParcel(Parcel in) {
            return new Manset(in);
        }

        @Override
        public Manset[] newArray(int size) {
            return new Manset[size];
        }
    };

    /**
     * The summary as the list shows it, with its HTML markup applied.
     */
    public CharSequence getSpotHtml() {
        // A null spot gives an empty string instead of being handed to Html.fromHtml.
        return spot == null ? "" : Html.fromHtml(spot);
    }

    /**
     * The whole page the reader's web view loads; the body's font size is the chosen step plus 9 px.
     */
    public String getSpotWith(Context context, int font) {
        // The step is offset by 9, so step 5 gives font-size:14px; a null spot leaves the body
        // empty instead of printing "null".
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
                + "<body style=\"font-size:" + (font + 9) + "px\">" + (spot == null ? "" : spot) + "</body></html>";
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSpot() {
        return spot;
    }

    public void setSpot(String spot) {
        this.spot = spot;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getNews_comment() {
        return news_comment;
    }

    public String getFotogaleriid() {
        return fotogaleriid;
    }

    public String getVideogaleriid() {
        return videogaleriid;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns this so the position can be set inline, for example manset.setPosition(3) while
     * adding the item to a list.
     */
    public Manset setPosition(int position) {
        this.position = position;
        return this;
    }
}
