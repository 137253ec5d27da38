package com.zendelix.sdk.objects.ooi.verbose;

/** An image content (the members the track recorder uses; the SDK branch may hold the whole class). */
public class Image {
    private String id;
    private String title;

    public Image() {
    }

    public Image(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
