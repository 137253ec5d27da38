package com.zendelix.showcase.content.verbose

/** Receives the actions that a detail page's modules ask for. */
interface ContentSocialProfileListener {
    fun onProfileAction(action: ContentSocialProfileAction)
}
