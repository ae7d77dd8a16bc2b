package com.prilelin.android.app.models;

import android.os.Parcel;

/**
 * A writer's article: a news item with its author, so that the news detail screen can show it.
 */
public class Article extends Manset {
    private String author;

    protected Article(Parcel in) {
        super(in);
        author = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(author);
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    public String getAuthor() {
        return author;
    }
}
