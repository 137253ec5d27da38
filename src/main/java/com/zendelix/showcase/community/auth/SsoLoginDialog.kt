/*
 * A dialog that signs the user in by one of two paths, chosen by its arguments. When they hold a
 * provider and a token, it starts a single sign-on login at once and shows only a message.
 * Otherwise it shows a user name and password form, and its sign-in button starts a password
 * login. Both paths end in onLogin, which dismisses the dialog on success or shows a toast on
 * failure. The arguments written by create are the only state carried from creation to
 * onCreateDialog.
 */
package com.zendelix.showcase.community.auth

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import de.alpstein.alpregio.Trentino.R

/**
 * The sign-in of an account merge: with a sign-in service's result it signs in with that service
 * (an account is made for a new user); else it asks for the prepared user name and the password.
 * The dialog closes once the user is signed in.
 */
class SsoLoginDialog : DialogFragment() {

    companion object {
        private const val PROVIDER = "provider"
        private const val TOKEN = "token"
        private const val MERGE_TOKEN = "viewranger_merge_token"

        @JvmStatic
        fun create(ssoResult: Pair<SingleSignOnProvider, String>? = null, mergeToken: String?): SsoLoginDialog =
            SsoLoginDialog().apply {
                // The provider is stored by its enum name so onCreateDialog can read it back with
                // valueOf; a null ssoResult leaves both keys null, which selects the password
                // form.
                arguments = Bundle().apply {
                    putString(PROVIDER, ssoResult?.first?.name)
                    putString(TOKEN, ssoResult?.second)
                    putString(MERGE_TOKEN, mergeToken)
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val oax = OAX(requireContext())
        // valueOf throws on a name that is not a constant of the enum, so only names written by
        // create are expected here.
        val provider = requireArguments().getString(PROVIDER)?.let { SingleSignOnProvider.valueOf(it) }
        val token = requireArguments().getString(TOKEN)
        val builder = AlertDialog.Builder(requireContext()).setTitle(R.string.sso_login_title)
        // Both values are needed: a provider without a token falls through to the password form.
        if (provider != null && token != null) {
            // After a recreation, such as a rotation, savedInstanceState is non-null, so the login
            // is not started a second time.
            if (savedInstanceState == null) {
                oax.communityX().user().singleSignOnLogin(provider, token, true).async { onLogin(it) }
            }
            // This dialog has no buttons; it waits for onLogin to close it.
            return builder.setMessage(getString(R.string.sso_login_with, provider.mRawValue)).create()
        }
        val userName = EditText(requireContext()).apply { setHint(R.string.user_name); setText(oax.communityX().user().userName) }
        val password = EditText(requireContext()).apply {
            setHint(R.string.password)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val form = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(userName)
            addView(password)
        }
        val dialog = builder.setView(form)
            .setPositiveButton(R.string.sign_in, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        // The click listener can only be set once the dialog is shown, because getButton returns
        // null before that. Replacing the default listener keeps the dialog open after a tap, so a
        // failed login leaves the form there for another try.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                oax.communityX().user().login(userName.text.toString(), password.text.toString()).async { onLogin(it) }
            }
        }
        return dialog
    }

    private fun onLogin(result: LoginResult?) {
        // The login answers asynchronously and may arrive after the fragment is gone, when
        // requireContext would throw.
        if (!isAdded) return
        // A null result counts as a failure.
        if (result?.isSuccess == true) dismiss()
        else Toast.makeText(requireContext(), R.string.login_failed, Toast.LENGTH_LONG).show()
    }
}
