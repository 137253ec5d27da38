package com.zendelix.sdk

/** The app's Glide request manager (a stand-in until the SDK branch brings the generated one; only handed on here). */
class GlideRequests
