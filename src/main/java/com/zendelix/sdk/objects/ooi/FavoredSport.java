package com.zendelix.sdk.objects.ooi;

/** A sport that a user likes, with the icon of its category. */
public class FavoredSport {
    private String title;
    private Icon icon;

    public String getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    /** An image by id, drawn on a colour ("#RRGGBB"). */
    public static class Icon {
        private String id;
        private String color;

        public String getId() {
            return id;
        }

        public String getColor() {
            return color;
        }
    }
}
