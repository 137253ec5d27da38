package com.zendelix.showcase.community.userprofile

/** Receives what the user taps in the profile. */
interface ProfileActionListener {
    fun onAction(action: ProfileAction)
}
