/*
 * Holds one drawing entry of a category, read from a JSON object or restored from a Parcel, and
 * identified by its category id joined with its own id. That key drives equality and hashing, so
 * collections of these objects match entries by key alone. Writing one to a Parcel also writes its
 * whole category.
 */
package com.pelrifen.draw3d.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Anime implements Parcelable {
    private String animeId;
    private String name;
    private int step;
    private Category category;

    /**
     * Missing keys don't throw: optString gives an empty string and optInt gives 0.
     */
    public Anime(Category category, JSONObject object) {
        this.category = category;
        animeId = object.optString("anime_id");
        name = object.optString("anime_name");
        step = object.optInt("anime_step");
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one side alone
     * misreads everything after it.
     */
    protected Anime(Parcel in) {
        animeId = in.readString();
        name = in.readString();
        step = in.readInt();
        category = in.readParcelable(Category.class.getClassLoader());
    }

    public static final Creator<Anime> CREATOR = new Creator<Anime>() {
        @Override
        public Anime createFromParcel(Parcel in) {
            return new Anime(in);
        }

        @Override
        public Anime[] newArray(int size) {
            return new Anime[size];
        }
    };

    public String getAnimeId() {
        return animeId;
    }

    public String getName() {
        return name;
    }

    public int getStep() {
        return step;
    }

    public Category getCategory() {
        return category;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needs a non-null category. Example: category id "c1" and anime id "a2" give the key "c1_a2".
     */
    public String getKey() {
        return String.format("%s_%s", getCategory().getCategoryId(), getAnimeId());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Anime && ((Anime)obj).getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(animeId);
        dest.writeString(name);
        dest.writeInt(step);
        dest.writeParcelable(category, flags);
    }
}
