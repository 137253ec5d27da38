package com.zendelix.sdk;

import com.zendelix.sdk.objects.community.CommunityResult;

/** Registers the device for push messages to the signed-in user. */
public interface PushNotificationModule {

    BaseRequest<CommunityResult<Boolean>> sendFirebaseToken(String firebaseToken);
}
