package com.zendelix.showcase.architecture.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.mapdata.UserRepository

/** The signed-in user, for the screens that follow sign-in and sign-out. */
class SharedUserViewModel(application: Application) : AndroidViewModel(application) {

    private val user = UserRepository.currentUser(application)

    fun currentUser(): LiveData<User?> = user
}
