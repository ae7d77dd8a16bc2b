/*
 * Carries one gallery's ids, texts, thumbnail, video and picture urls between Android components
 * as a Parcelable, with the pictures held in a nested Images parcelable. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so both must change together. The
 * public constructor fills only the six strings, so type stays 0 and images stays null until set
 * some other way. getImages hides that null, and Images.getImageList turns the urls into indexed
 * PhotoModel objects.
 */
package com.prilelin.android.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo (type 8) or video (type 9) gallery as the news API sends it.
 */
public class Gallery implements Parcelable {
    private String galeriid;
    private String name;
    private String desc;
    private String tumb;
    private String album_id;
    private String video;
    private int type;
    private Images images;

    public Gallery(String galeriid, String name, String desc, String tumb, String album_id, String video) {
        this.galeriid = galeriid;
        this.name = name;
        this.desc = desc;
        this.tumb = tumb;
        this.album_id = album_id;
        this.video = video;
    }

    /**
     * Reads six strings, then the int type, then the nested Images, matching writeToParcel; a
     * reordering on either side shifts every later field.
     */
    protected Gallery(Parcel in) {
        galeriid = in.readString();
        name = in.readString();
        desc = in.readString();
        tumb = in.readString();
        album_id = in.readString();
        video = in.readString();
        type = in.readInt();
        // Passes the Images class loader so the nested parcelable's class can be resolved when it
        // is unparcelled.
        images = in.readParcelable(Images.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(galeriid);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(tumb);
        dest.writeString(album_id);
        dest.writeString(video);
        dest.writeInt(type);
        dest.writeParcelable(images, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };

    public String getGaleriid() {
        return galeriid;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getTumb() {
        return tumb;
    }

    public String getVideo() {
        return video;
    }

    public int getType() {
        return type;
    }

    /**
     * A missing Images gives a new empty one, so callers can iterate without a null check; that
     * empty instance is not stored on the gallery, so changes to it are lost.
     */
    public Images getImages() {
        return images == null ? new Images() : images;
    }

    /**
     * The gallery's picture urls, sent as {"image": [url, ...]}.
     */
    public static class Images implements Parcelable {
        private ArrayList<String> image = new ArrayList<>();

        Images() {
        }

        protected Images(Parcel in) {
            image = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(image);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Images> CREATOR = new Creator<Images>() {
            @Override
            public Images createFromParcel(Parcel in) {
                return new Images(in);
            }

            @Override
            public Images[] newArray(int size) {
                return new Images[size];
            }
        };

        public ArrayList<String> getImage() {
            return image;
        }

        /**
         * Pairs each url with its index, so ["a", "b"] gives PhotoModel("a", 0) and
         * PhotoModel("b", 1); a new list is built on each call.
         */
        public List<PhotoModel> getImageList() {
            List<PhotoModel> list = new ArrayList<>();
            for (int i = 0; i < image.size(); i++) {
                list.add(new PhotoModel(image.get(i), i));
            }
            return list;
        }
    }
}
