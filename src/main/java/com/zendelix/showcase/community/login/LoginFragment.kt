/*
 * A community sign-in screen built in code from a toolbar, two text fields and a button. Each
 * login, from the button or from onCreate, goes through the SDK. The result goes to the parent
 * fragment when that fragment is a LoginListener, and then the screen finishes on success or shows
 * a toast on failure. An instance made with credentials and interactive set to false signs in
 * during its first onCreate, without waiting for a tap.
 */
package com.zendelix.showcase.community.login

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.showcase.framework.BaseContentFragment
import de.alpstein.alpregio.Trentino.R

/** The community sign-in: user name and password; the screen closes once the user is signed in. */
class LoginFragment : BaseContentFragment() {

    /** Told of the result of each sign-in, by the parent fragment that is one. */
    interface LoginListener {
        /**
         * The result may be null. The listener is called before the screen finishes, on success
         * and on failure alike.
         */
        fun onLoginResult(fragment: LoginFragment, result: LoginResult?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance from newInstance() has no arguments, so there is nothing to prefill and no
        // automatic login.
        val args = arguments ?: return
        // Made with user name and password and not interactive: signs in at once, without a form.
        if (savedInstanceState == null && !args.getBoolean(INTERACTIVE, true)) {
            // A missing key becomes an empty string, which is still sent to login.
            login(args.getString(USER_NAME).orEmpty(), args.getString(PASSWORD).orEmpty())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context).apply { setTitle(com.zendelix.navigation.R.string.sign_in) }
        // The ids let both text fields keep their text when the view is recreated, because views
        // without an id do not save their state.
        val userName = EditText(context).apply { id = R.id.login_user_name; setHint(R.string.user_name); setText(arguments?.getString(USER_NAME)) }
        val password = EditText(context).apply {
            id = R.id.login_password
            setHint(R.string.password)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val button = Button(context).apply {
            id = R.id.login_button
            setText(com.zendelix.navigation.R.string.sign_in)
            setOnClickListener { login(userName.text.toString(), password.text.toString()) }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            listOf(toolbar, userName, password, button).forEach { addView(it) }
        }
        setToolbar(toolbar)
        setContentView(content)
        return content
    }

    private fun login(userName: String, password: String) {
        // The keyboard is hidden before the request, while the view is still there.
        hideKeyboard()
        // The answer arrives asynchronously, so the fragment may already be detached when the
        // callback runs.
        OAX(requireContext()).communityX().user().login(userName, password).async { result ->
            if (!isAdded) return@async
            (parentFragment as? LoginListener)?.onLoginResult(this, result)
            // On failure the screen stays open, so the form is still there for another try.
            if (result?.isSuccess == true) finish()
            else Toast.makeText(requireContext(), R.string.login_failed, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): LoginFragment = LoginFragment()

        private const val USER_NAME = "user_name"
        private const val PASSWORD = "password"
        private const val INTERACTIVE = "interactive"

        /** Signs in with the user name and password; [interactive] shows them in the form first. */
        @JvmStatic
        fun newInstance(userName: String, password: String, interactive: Boolean): LoginFragment = LoginFragment().apply {
            // The password travels in the arguments bundle, which is how onCreate finds it for a
            // non-interactive login.
            arguments = Bundle().apply {
                putString(USER_NAME, userName)
                putString(PASSWORD, password)
                putBoolean(INTERACTIVE, interactive)
            }
        }
    }
}
