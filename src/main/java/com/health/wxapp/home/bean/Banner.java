/*
 * Holds two strings, imageUrl and bannerUrl, and is typed as IData; the setters accept any value,
 * null included, without checks.
 */
package com.health.wxapp.home.bean;

import com.health.zc.commonlibrary.delegate.IData;

public class Banner implements IData {
    private String imageUrl;
    private String bannerUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
