/*
 * Models one category parsed from JSON, including the list of its entries built from the nested
 * "animes" array. The raw JSON object is kept so that parceling can send it as a string, and the
 * receiving side rebuilds the entry list by calling loadAnimes again instead of parceling each
 * entry. Equality and hashing use the category id only.
 */
package com.pelrifen.draw3d.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Category implements Parcelable {
    private String categoryId;
    private String name;
    private String thumbnail;
    private String fileUrl;
    private List<Anime> animes;
    private boolean isVideo;
    private String fileExtension;
    private JSONObject json;

    /**
     * loadAnimes has to run last, since it reads json and each entry it builds keeps a reference
     * to this object.
     */
    public Category(JSONObject object) {
        this.json = object;
        categoryId = object.optString("category_id");
        name = object.optString("category_name");
        thumbnail = object.optString("category_thumbnail");
        fileUrl = object.optString("file_url");
        fileExtension = object.optString("file_extension");
        isVideo = object.optBoolean("is_video");
        loadAnimes();
    }


    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Replaces the list on each call; a missing or non-array "animes" value leaves it empty.
     */
    private void loadAnimes() {
        animes = new ArrayList<>();

        JSONArray animesArray = json.optJSONArray("animes");
        if (animesArray != null) {
            for (int i = 0; i < animesArray.length(); i++) {
                JSONObject animeObject = animesArray.optJSONObject(i);
                Anime anime = new Anime(this, animeObject);
                animes.add(anime);
            }
        }
    }

    /**
     * Field order mirrors writeToParcel. If the stored string fails to parse, an empty object is
     * used, so the category comes back with no entries instead of failing.
     */
    protected Category(Parcel in) {
        categoryId = in.readString();
        name = in.readString();
        thumbnail = in.readString();
        fileUrl = in.readString();
        fileExtension = in.readString();
        isVideo = in.readByte() != 0;
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            json = new JSONObject();
            e.printStackTrace();
        }
        loadAnimes();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Anime> getAnimes() {
        return animes;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Category && ((Category)obj).getCategoryId().equals(getCategoryId());
    }

    @Override
    public int hashCode() {
        return getCategoryId().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeString(fileUrl);
        dest.writeString(fileExtension);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        // Written last and read last; the receiving side rebuilds the entry list from it.
        dest.writeString(json.toString());
    }
}
