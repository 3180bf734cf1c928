package com.pelrono.dratanix.model.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries two flags, visible and selected, both false by default, and packs them into a Parcel as
 * two bytes in that order.
 */
public class AlbumItemTitleChooseModel implements Parcelable {

    public static final Creator<AlbumItemTitleChooseModel> CREATOR = new Creator<AlbumItemTitleChooseModel>() {
        @Override
        public AlbumItemTitleChooseModel createFromParcel(Parcel source) {
            return new AlbumItemTitleChooseModel(source);
        }

        @Override
        public AlbumItemTitleChooseModel[] newArray(int size) {
            return new AlbumItemTitleChooseModel[size];
        }
    };
    private boolean mIsVisible = false;
    private boolean mIsSelected = false;

    public AlbumItemTitleChooseModel() {
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The visible byte comes first and the selected byte second. The Parcel constructor reads
        // them in the same order and treats any nonzero byte as true.
        dest.writeByte(this.mIsVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads visible and then selected. Swapping these lines would exchange the two flags after a
     * round trip.
     */
    public AlbumItemTitleChooseModel(Parcel in) {
        this.mIsVisible = in.readByte() != 0;
        this.mIsSelected = in.readByte() != 0;
    }

}
