package com.zendelix.showcase.community.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider

/**
 * The sign-in with Google: the provider's sign-in screen is started for a result, which carries
 * the provider's id token.
 */
object SsoUtils {

    const val REQUEST_CODE_SIGN_IN = 4711
    const val ACTION_SIGN_IN = "com.zendelix.showcase.action.SINGLE_SIGN_ON"
    const val EXTRA_PROVIDER = "provider"
    const val EXTRA_ID_TOKEN = "id_token"

    /** Starts the Google sign-in for the fragment; its result arrives in onActivityResult, so none is pending now. */
    @JvmStatic
    fun pendingResult(fragment: Fragment): Pair<SingleSignOnProvider, String>? {
        val intent = Intent(ACTION_SIGN_IN).putExtra(EXTRA_PROVIDER, SingleSignOnProvider.GOOGLE.mRawValue)
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, REQUEST_CODE_SIGN_IN)
        return null
    }

    /** The provider and id token of a successful sign-in result, else null. */
    @JvmStatic
    fun parseResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Pair<SingleSignOnProvider, String>? {
        if (requestCode != REQUEST_CODE_SIGN_IN || resultCode != Activity.RESULT_OK) return null
        val token = data?.getStringExtra(EXTRA_ID_TOKEN) ?: return null
        val provider = SingleSignOnProvider.values().firstOrNull { it.mRawValue == data.getStringExtra(EXTRA_PROVIDER) }
        return (provider ?: SingleSignOnProvider.GOOGLE) to token
    }
}
