/*
 * Holds the metadata for one album media item: path, two dates, size, duration, a time value, two
 * check flags, an album type, and video frame rate and dimensions stored as strings. It writes
 * these to a Parcel and reads them back in one fixed order.
 */
package com.pelrono.dratanix.model.album;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumItemThumbnailModel implements Parcelable {

    public static final Creator<AlbumItemThumbnailModel> CREATOR = new Creator<AlbumItemThumbnailModel>() {
        @Override
        public AlbumItemThumbnailModel createFromParcel(Parcel source) {
            return new AlbumItemThumbnailModel(source);
        }

        @Override
        public AlbumItemThumbnailModel[] newArray(int size) {
            return new AlbumItemThumbnailModel[size];
        }
    };
    /**
     * Defaults to an empty string rather than null, though setPath or a Parcel may still store
     * null.
     */
    private String mPath = "";
    private long mDate;
    private long mRealDate;
    private long mSize;
    private long mDuration = 0;
    private long mTime;
    private boolean mIsShowCheck = false;
    private boolean mIsChecked = false;
    private int mAlbumType;
    /**
     * Frame rate, width and height are kept as strings, each empty by default.
     */
    private String mVideoFps = "";
    private String mVideoWidth = "";
    private String mVideoHeight = "";

    public AlbumItemThumbnailModel() {
    }

    public String getVideoFps() {
        return mVideoFps;
    }

    /**
     * Returns the value it was given, so the call can be used inside an expression.
     */
    public String setVideoFps(String videoFps) {
        mVideoFps = videoFps;
        return videoFps;
    }

    public void setVideoHeight(String videoHeight) {
        mVideoHeight = videoHeight;
    }

    public String getVideoHeight() {
        return mVideoHeight;
    }

    public String getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(String videoWidth) {
        mVideoWidth = videoWidth;
    }

    public int getAlbumType() {
        return mAlbumType;
    }

    public long getDate() {
        return mDate;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getPath() {
        return mPath;
    }

    public long getRealDate() {
        return mRealDate;
    }

    public long getSize() {
        return mSize;
    }

    public long getTime() {
        return mTime;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public boolean isShowCheck() {
        return mIsShowCheck;
    }

    public void setAlbumType(int albumType) {
        mAlbumType = albumType;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setRealDate(long realDate) {
        mRealDate = realDate;
    }

    public void setShowCheck(boolean showCheck) {
        mIsShowCheck = showCheck;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setTime(long time) {
        mTime = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the wire format, and the Parcel constructor must read in exactly
     * this order. For example, moving mAlbumType earlier would shift every later read to the wrong
     * field. mAlbumType is written last even though it is declared before the video strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPath);
        dest.writeLong(this.mDate);
        dest.writeLong(this.mRealDate);
        dest.writeLong(this.mSize);
        dest.writeLong(this.mDuration);
        dest.writeLong(this.mTime);
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.mIsShowCheck ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsChecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.mVideoFps);
        dest.writeString(this.mVideoWidth);
        dest.writeString(this.mVideoHeight);
        dest.writeInt(this.mAlbumType);
    }

    /**
     * Mirrors writeToParcel field for field. Any nonzero byte reads back as true.
     */
    public AlbumItemThumbnailModel(Parcel in) {
        this.mPath = in.readString();
        this.mDate = in.readLong();
        this.mRealDate = in.readLong();
        this.mSize = in.readLong();
        this.mDuration = in.readLong();
        this.mTime = in.readLong();
        this.mIsShowCheck = in.readByte() != 0;
        this.mIsChecked = in.readByte() != 0;
        this.mVideoFps = in.readString();
        this.mVideoWidth = in.readString();
        this.mVideoHeight = in.readString();
        this.mAlbumType = in.readInt();
    }

}
