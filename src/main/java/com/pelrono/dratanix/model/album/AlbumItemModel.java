/*
 * Pairs a title model and a thumbnail model for one album entry and moves both across Android
 * Parcels. writeToParcel writes the title and then the thumbnail, and the Parcel constructor reads
 * them back in that same order. Either field may be null, which writeParcelable and readParcelable
 * carry through.
 */
package com.pelrono.dratanix.model.album;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumItemModel implements Parcelable {

    /**
     * The Parcelable framework uses CREATOR to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<AlbumItemModel> CREATOR = new Creator<AlbumItemModel>() {
        @Override
        public AlbumItemModel createFromParcel(Parcel source) {
            return new AlbumItemModel(source);
        }

        @Override
        public AlbumItemModel[] newArray(int size) {
            return new AlbumItemModel[size];
        }
    };

    private AlbumItemTitleModel mAlbumItemTitleModel;
    private AlbumItemThumbnailModel mAlbumItemThumbnailModel;

    /**
     * Both fields stay null until their setters are called.
     */
    public AlbumItemModel() {
    }

    public AlbumItemThumbnailModel getAlbumItemThumbnailModel() {
        return mAlbumItemThumbnailModel;
    }

    public AlbumItemTitleModel getAlbumItemTitleModel() {
        return mAlbumItemTitleModel;
    }

    public void setAlbumItemThumbnailModel(AlbumItemThumbnailModel albumItemThumbnailModel) {
        mAlbumItemThumbnailModel = albumItemThumbnailModel;
    }

    public void setAlbumItemTitleModel(AlbumItemTitleModel albumItemTitleModel) {
        mAlbumItemTitleModel = albumItemTitleModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mAlbumItemTitleModel, flags);
        dest.writeParcelable(mAlbumItemThumbnailModel, flags);
    }

    /**
     * The read order must match writeToParcel. Each nested class's loader is passed so that its
     * CREATOR can be found.
     */
    public AlbumItemModel(Parcel in) {
        this.mAlbumItemTitleModel = in.readParcelable(AlbumItemTitleModel.class.getClassLoader());
        this.mAlbumItemThumbnailModel = in.readParcelable(AlbumItemThumbnailModel.class.getClassLoader());
    }

}
