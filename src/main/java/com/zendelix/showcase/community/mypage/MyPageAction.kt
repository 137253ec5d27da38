package com.zendelix.showcase.community.mypage

/** What a tap on My Page asks for. */
enum class MyPageAction {
    OPEN_COMPLETED_CHALLENGES,
    OPEN_PROFILE
}
