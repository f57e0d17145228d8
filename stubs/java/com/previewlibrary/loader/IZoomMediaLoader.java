package com.previewlibrary.loader;

// Replacement for ImagePreview's IZoomMediaLoader, in a minimal form: load one path into an ImageView.

import android.content.Context;
import android.widget.ImageView;

public interface IZoomMediaLoader {
    /**
     * Takes a Context and no load callback; the library's version takes a Fragment and a target.
     */
    void displayImage(Context context, String path, ImageView imageView);
}
