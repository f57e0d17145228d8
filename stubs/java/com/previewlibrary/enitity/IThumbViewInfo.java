package com.previewlibrary.enitity;

// Replacement for ImagePreview's IThumbViewInfo (the package name is spelt as in the library).

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
