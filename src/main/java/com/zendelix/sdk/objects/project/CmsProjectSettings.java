package com.zendelix.sdk.objects.project;

import java.util.ArrayList;
import java.util.List;

/** The project's settings in the CMS: where its content is sold. */
public class CmsProjectSettings {

    public enum PointOfSale { PREMIUM, PRO }

    private List<PointOfSale> pointsOfSale = new ArrayList<>();

    public List<PointOfSale> getPointsOfSale() {
        return pointsOfSale;
    }
}
