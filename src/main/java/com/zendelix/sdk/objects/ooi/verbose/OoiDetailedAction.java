/*
 * Visitor over the full content classes, with one handle overload per class. Each subclass's apply
 * calls handle(this), where this has the subclass's static type, so the compiler picks the
 * matching overload without casts. A plain OoiDetailed, as read for an unknown "type", calls no
 * handle. A new content class needs an overload here, which every implementer must then add.
 */
package com.zendelix.sdk.objects.ooi.verbose;

/** A visitor of the content types: {@link OoiDetailed#apply} calls the handle of the object's type. */
public interface OoiDetailedAction {
    void handle(AccessibilityReport accessibilityReport);

    void handle(AvalancheReport avalancheReport);

    void handle(Basket basket);

    void handle(Challenge challenge);

    void handle(Comment comment);

    void handle(Condition condition);

    void handle(CustomPage customPage);

    void handle(Document document);

    void handle(Event event);

    void handle(Facility facility);

    void handle(Gastronomy gastronomy);

    void handle(Guide guide);

    void handle(Hut hut);

    void handle(Image image);

    void handle(KnowledgePage knowledgePage);

    void handle(LandingPage landingPage);

    void handle(Literature literature);

    void handle(Lodging lodging);

    void handle(Offer offer);

    void handle(Organization organization);

    void handle(Poi poi);

    void handle(Region region);

    void handle(SkiResort skiResort);

    void handle(Story story);

    void handle(Task task);

    void handle(Tour tour);

    void handle(Track track);

    void handle(User user);

    void handle(Webcam webcam);
}
