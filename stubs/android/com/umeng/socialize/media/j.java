/*
 * Stand-in for the share SDK's web-link media (com.umeng.socialize.media.j), which no registry
 * serves: it only holds the link, title, thumbnail and description ShareHelper gives it.
 */
package com.umeng.socialize.media;

public class j {
    private String url;
    private String title;
    private UMImage thumb;
    private String description;

    public j(String url) {
        this.url = url;
    }

    /**
     * 标题
     */
    public void b(String title) {
        this.title = title;
    }

    /**
     * 缩略图
     */
    public void a(UMImage thumb) {
        this.thumb = thumb;
    }

    /**
     * 描述
     */
    public void a(String description) {
        this.description = description;
    }
}
