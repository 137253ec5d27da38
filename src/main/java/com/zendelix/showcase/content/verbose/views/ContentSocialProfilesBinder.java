package com.zendelix.showcase.content.verbose.views;

import com.zendelix.format.DataFormatter;
import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.showcase.content.verbose.ContentSocialProfileListener;

/** A module of a content's detail page: bound with the content, it reports actions to its listener. */
public interface ContentSocialProfilesBinder {

    void setListener(ContentSocialProfileListener listener);

    void bind(OAX oa, GlideRequests glideRequests, DataFormatter formatter, OoiDetailed detailed);
}
