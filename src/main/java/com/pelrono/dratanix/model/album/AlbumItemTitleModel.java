package com.pelrono.dratanix.model.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a save-date string and a nested choose model, and parcels them string first and nested
 * model second.
 */
public class AlbumItemTitleModel implements Parcelable {

    public static final Creator<AlbumItemTitleModel> CREATOR = new Creator<AlbumItemTitleModel>() {
        @Override
        public AlbumItemTitleModel createFromParcel(Parcel source) {
            return new AlbumItemTitleModel(source);
        }

        @Override
        public AlbumItemTitleModel[] newArray(int size) {
            return new AlbumItemTitleModel[size];
        }
    };
    private String mSaveDate;
    /**
     * New instances start with a fresh choose model, so the getter returns non-null until a setter
     * or a Parcel stores null.
     */
    private AlbumItemTitleChooseModel mAlbumItemTitleChooseModel = new AlbumItemTitleChooseModel();

    public AlbumItemTitleModel() {
    }

    public AlbumItemTitleChooseModel getAlbumItemTitleChooseModel() {
        return mAlbumItemTitleChooseModel;
    }

    public String getSaveDate() {
        return mSaveDate;
    }

    public void setAlbumItemTitleChooseModel(AlbumItemTitleChooseModel albumItemTitleChooseModel) {
        mAlbumItemTitleChooseModel = albumItemTitleChooseModel;
    }

    public void setSaveDate(String saveDate) {
        mSaveDate = saveDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mSaveDate);
        dest.writeParcelable(this.mAlbumItemTitleChooseModel, flags);
    }

    /**
     * Reads in the same order as writeToParcel. The nested class's loader lets readParcelable
     * locate AlbumItemTitleChooseModel's CREATOR.
     */
    public AlbumItemTitleModel(Parcel in) {
        this.mSaveDate = in.readString();
        this.mAlbumItemTitleChooseModel = in.readParcelable(AlbumItemTitleChooseModel.class.getClassLoader());
    }

}
