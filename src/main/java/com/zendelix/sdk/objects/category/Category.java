package com.zendelix.sdk.objects.category;

/** A content category with its icon. */
public class Category {
    private String id;
    private String title;
    private Icon icon;

    public Category() {
    }

    /** A category known by its id alone, as a content names it. */
    public Category(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    /** A picture at a URL. */
    public static class Icon {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
