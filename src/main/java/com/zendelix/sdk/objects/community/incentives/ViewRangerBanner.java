package com.zendelix.sdk.objects.community.incentives;

/**
 * An incentive banner of the community: title and text in light or dark letters on its
 * background colour, an icon of the icon font, and a button that opens a web page.
 */
public class ViewRangerBanner {

    /** An icon of the platform's icon font, by name. */
    public static class Icon {
        private String name;

        public String getName() {
            return name;
        }
    }

    private String title;
    private String text;
    private Icon icon;
    private boolean textColorLight;
    private String bgColor;
    private String buttonText;
    private String buttonUrl;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Icon getIcon() {
        return icon;
    }

    /** Light letters (for a dark background) rather than dark ones. */
    public boolean getTextColorLight() {
        return textColorLight;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }
}
