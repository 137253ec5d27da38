package com.zendelix.sdk.objects.project

/** The project's settings from the CMS. */
class CmsProjectSettings(val pointsOfSale: Collection<PointOfSale>) {
    enum class PointOfSale { PREMIUM, PRO }
}
