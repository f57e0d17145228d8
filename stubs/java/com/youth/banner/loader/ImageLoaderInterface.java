package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

// Stand-in for Banner's ImageLoaderInterface: makes a page view and fills it with an image path.
public interface ImageLoaderInterface<T extends View> extends Serializable {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
