/*
 * Carries one image URL for the preview and implements the parcel methods, so it can be passed
 * between screens. Only url is written, so a bean rebuilt from a parcel holds the same url.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One image shown in the full-screen preview; bounds are never set.
 */
public class ReadPicBean implements IThumbViewInfo {

    private String url;

    public ReadPicBean(String url) {
        this.url = url;
    }

    /**
     * Must read fields in the same order that writeToParcel writes them; today that is just url,
     * so adding a field means changing both methods.
     */
    protected ReadPicBean(Parcel in) {
        url = in.readString();
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Always null, and getVideoUrl below is always null too, so the bean never describes bounds or
     * a video.
     */
    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Parcelable.Creator<ReadPicBean> CREATOR = new Parcelable.Creator<ReadPicBean>() {
        @Override
        public ReadPicBean createFromParcel(Parcel in) {
            return new ReadPicBean(in);
        }

        @Override
        public ReadPicBean[] newArray(int size) {
            return new ReadPicBean[size];
        }
    };
}
