package com.youth.banner.listener;

// Stand-in for Banner's click listener (0-based index into the images).
public interface OnBannerListener {
    void OnBannerClick(int position);
}
