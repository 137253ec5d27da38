package com.zendelix.showcase.community.mypage

/** Receives what the user taps on My Page. */
interface MyPageActionListener {
    fun onAction(action: MyPageAction)
}
