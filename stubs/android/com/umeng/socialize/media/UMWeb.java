/*
 * Stand-in for the share SDK's web-link media (com.umeng.socialize.media.UMWeb), which no registry
 * serves: it only holds the link, title, thumbnail and description ShareHelper gives it.
 */
package com.umeng.socialize.media;

public class UMWeb {
    private String url;
    private String title;
    private UMImage thumb;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
