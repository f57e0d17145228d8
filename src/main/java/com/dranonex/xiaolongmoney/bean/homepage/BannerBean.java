/*
 * Immutable holder built from four strings; only the image and the tap target can be read back
 * through getters.
 */
package com.dranonex.xiaolongmoney.bean.homepage;

/**
 * One banner: image path or URL, and the ad URL opened on tap.
 */
public class BannerBean {

    /**
     * id and title are stored but have no getter, so nothing outside the class can read them.
     */
    private String id;
    private String image;
    private String title;
    private String url;

    public BannerBean(String id, String image, String title, String url) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
