/*
 * Drives the settings screens in MainActivity against the test's server through preference clicks,
 * change listeners, dialogs, and the intents, toasts and clipboard contents they leave. start()
 * builds the activity, optionally after signing in, and waits until the account section reflects
 * that state. pref() then finds preferences by key on whichever screen the FragmentNavigatorHost
 * in the main container currently shows, and openScreen() descends into a sub-screen. answer()
 * presses a button of a ConfirmDialogs found by tag. Several tests write shared preferences or
 * files before start(), because the screens read them when they are built.
 */
package com.zendelix.showcase.settings

import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import org.robolectric.RuntimeEnvironment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.StubServerTest
import com.mapbox.mapboxsdk.storage.FileSource
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.ProjectModuleX.PortalPage
import com.zendelix.sdk.logging.FileLogger
import com.zendelix.showcase.AppLog
import com.zendelix.stubs.ShadowOfflineManager
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.community.login.LoginFragment
import com.zendelix.showcase.framework.dialog.ConfirmDialogs
import com.zendelix.showcase.buddybeacon.BuddyBeaconService
import com.zendelix.showcase.buddybeacon.adapter.BuddyBeaconSendingFragment
import com.zendelix.showcase.modules.NotificationsModule
import com.zendelix.showcase.modules.OfflineContentModule
import com.zendelix.showcase.modules.PrivacyModule
import com.zendelix.showcase.offline.OfflineContentType
import de.alpstein.alpregio.Trentino.R
import de.psdev.licensesdialog.LicensesDialogFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import com.zendelix.navigation.R as NavR

class SettingsFragmentTest : StubServerTest() {

    /**
     * Set by start(); every test calls it, directly or through startDeveloperScreen().
     */
    private lateinit var activity: MainActivity

    /** The default view-model factory and FileProvider keep the first test's application and folders: each test has its own. */
    @Before
    fun dropViewModelFactory() {
        // Clears the static factory instance so the next view model is built for this test's
        // application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        // Empties FileProvider's static cache, so shared file URIs are resolved against this
        // test's folders.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /**
     * Preference keys are string resources, so lookups and stored values go through the resolved
     * string.
     */
    private fun key(id: Int) = context.getString(id)

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round (about 5 s),
     * then fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    /**
     * The cast fails once the main container shows something other than the settings host, so
     * pref() only works while settings are shown.
     */
    private fun host() = activity.supportFragmentManager.findFragmentById(R.id.main_container) as FragmentNavigatorHost
    private fun screen() = host().currentScreen()!!
    /**
     * Looks up by key on the current screen; the !! throws if that screen has no such preference.
     */
    private fun <T : Preference> pref(id: Int): T = screen().findPreference(key(id))!!
    /**
     * Whatever fragment the main container shows now, used to check where a click navigated.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.main_container)

    /** MainActivity with its settings, once the account section knows the user. */
    private fun start(signedIn: Boolean = false) {
        // Signs in before the activity exists, since the account section reads the sign-in state
        // when it is built.
        if (signedIn) assertTrue(signIn().isSuccess)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val signIn = key(NavR.string.preference_key_account_sign_in)
        // && binds tighter than ||. For a guest the wait ends once sign-in is visible (true !=
        // false). For a user it ends once sign-in is hidden or sign-out is visible.
        waitFor { pref<Preference>(NavR.string.preference_key_account_sign_in).isVisible != signedIn || signedIn && pref<Preference>(NavR.string.preference_key_account_sign_out).isVisible }
        // Confirms that pref() resolves the key string, so later lookups rely on the same key.
        assertEquals(signIn, pref<Preference>(NavR.string.preference_key_account_sign_in).key)
    }

    private fun openScreen(id: Int) {
        pref<Preference>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Clicking a screen preference makes the navigator show the screen whose key is the
        // clicked preference's key.
        assertEquals(key(id), screen().preferenceScreen.key)
    }

    /**
     * Searches the view tree depth first for the first shown Button with exactly this text; null
     * if there is none.
     */
    private fun button(view: View, text: String): Button? = when {
        view is Button && view.text == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { button(view.getChildAt(it), text) }
        else -> null
    }

    private fun answer(tag: String, which: Int) {
        val dialog = host().childFragmentManager.findFragmentByTag(tag) as ConfirmDialogs
        (dialog.dialog as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun guestSeesOnlySignInAndItOpensTheCommunitySignIn() {
        start()
        assertFalse(pref<Preference>(NavR.string.preference_key_account_sign_out).isVisible)
        assertFalse(pref<Preference>(NavR.string.preference_key_account_membership_screen).isVisible)

        // The sign-in entry is a button in the layout, so it is found by its text anywhere in the
        // window.
        button(activity.window.decorView, context.getString(NavR.string.sign_in))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is LoginFragment)
    }

    @Test
    fun signedInUserSeesTheAccountItemsAndMembership() {
        start(signedIn = true)
        assertFalse(pref<Preference>(NavR.string.preference_key_account_sign_in).isVisible)
        val membership = pref<Preference>(NavR.string.preference_key_account_membership_screen)
        assertTrue(membership.isVisible)
        membership.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is MembershipDestination)
        val pages = shown()!!.childFragmentManager.fragments
        // Membership shows two child pages, numbered 0 and 1 in their pro_landing_page argument;
        // the second holds the pro-plus button.
        assertEquals(listOf(0, 1), pages.map { it.requireArguments().getInt("pro_landing_page") })
        assertNotNull(pages[1].requireView().findViewById(R.id.button_pro_plus))
    }

    @Test
    fun theStartSyncsThePurchaseSettingsAndMembershipFollowsTheProject() {
        // the app's start again, now pointed at the stand-in, whose project sells PREMIUM only
        (context as OAApplication).onCreate()
        // The new start syncs purchase settings from the server; the stored upgrade flag marks the
        // sync as done.
        waitFor { context.getSharedPreferences("purchase_settings", Context.MODE_PRIVATE).contains("pro_account_upgrades_activated") }
        start(signedIn = true)
        // With upgrades switched off by the project's settings, a signed-in user no longer sees
        // membership.
        assertFalse(pref<Preference>(NavR.string.preference_key_account_membership_screen).isVisible)
    }

    @Test
    fun signOutAsksAndThenSignsOut() {
        start(signedIn = true)
        button(activity.window.decorView, context.getString(NavR.string.sign_out))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirms the sign-out dialog; the sign-out then runs asynchronously.
        answer("logout_dialog", DialogInterface.BUTTON_POSITIVE)

        waitFor { pref<Preference>(NavR.string.preference_key_account_sign_in).isVisible }
        assertFalse(pref<Preference>(NavR.string.preference_key_account_sign_out).isVisible)
        // After signing out, the stored session can no longer log in automatically.
        assertFalse(OAX(context).communityX().user().canAutoLogin().sync())
    }

    @Test
    fun accountItemsOpenTheirScreens() {
        start(signedIn = true)
        val beacon = Robolectric.buildService(BuddyBeaconService::class.java).create().get()
        // Routes bindService for the beacon service to the real service's binder, so the beacon
        // screen can connect.
        shadowOf(context as Application).setComponentNameAndServiceForBindService(
            ComponentName(context, BuddyBeaconService::class.java), beacon.onBind(Intent()))
        // Each preference must open a screen of exactly the mapped class; going back between items
        // returns to the settings.
        mapOf(
            NavR.string.preference_key_account_notifications to NotificationsModule::class.java,
            NavR.string.preference_key_app_privacy_screen to PrivacyModule::class.java,
            NavR.string.preference_key_app_buddybeacon_screen to BuddyBeaconSendingFragment::class.java,
        ).forEach { (id, type) ->
            pref<Preference>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(type, shown()!!.javaClass)
            activity.onBackPressedDispatcher.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun privacyShowsTheProjectsPrivacyPage() {
        start(signedIn = true)
        pref<Preference>(NavR.string.preference_key_app_privacy_screen).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = (shown() as PrivacyModule).getWebView()!!
        // The privacy screen loads exactly the project's privacy portal page.
        assertEquals(OAX(context).projectX().portalPageUrl(PortalPage.PRIVACY), shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun generalScreenStoresTheUnitsAndShowsThemAsSummary() {
        start()
        openScreen(NavR.string.preference_key_app_general_screen)
        val distance = pref<ListPreference>(NavR.string.preference_key_app_general_distance_unit_system)
        assertEquals("As in my country", distance.summary)
        // Mirrors the preference's own flow: the value is set only if the change listener accepts
        // it.
        if (distance.callChangeListener("imperial")) distance.value = "imperial"
        assertEquals("Imperial", distance.summary)
        // The choice is stored in the default shared preferences under the preference's key.
        assertEquals("imperial", PreferenceManager.getDefaultSharedPreferences(context)
            .getString(key(NavR.string.preference_key_app_general_distance_unit_system), null))
    }

    @Test
    fun languageFilterIsHiddenForGuestsAndStoredForUsers() {
        start()
        openScreen(NavR.string.preference_key_app_general_screen)
        assertFalse(pref<Preference>(NavR.string.preference_key_app_general_language_filter_category).isVisible)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // Finishes the guest activity before start() builds a new one for the signed-in case.
        activity.finish()
        start(signedIn = true)
        openScreen(NavR.string.preference_key_app_general_screen)
        val filter = pref<ListPreference>(NavR.string.preference_key_app_general_language_filter)
        // The filter value arrives from the account asynchronously, as "ALL".
        waitFor { filter.value == "ALL" }
        // An unknown filter is rejected; a known one is accepted and stored under
        // translation_preference in account_settings.
        assertFalse(filter.callChangeListener("NO_SUCH_FILTER"))
        assertTrue(filter.callChangeListener("ORIGINAL"))
        assertEquals("ORIGINAL", context.getSharedPreferences("account_settings", Context.MODE_PRIVATE).getString("translation_preference", null))
    }

    @Test
    fun saveImagesHintFollowsTheSwitch() {
        start()
        openScreen(NavR.string.preference_key_app_general_screen)
        val hint = pref<Preference>(NavR.string.preference_key_app_general_save_images_to_storage_hint)
        val appFolder = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)!!.path
        // By default photos go to the app's own pictures folder, shown as the hint's summary.
        assertEquals("Photos are saved in $appFolder", hint.summary)

        val switch = pref<SwitchPreference>(NavR.string.preference_key_app_general_save_images_to_storage)
        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the switch is on, the hint names a public Pictures folder ending in the app name.
        assertTrue(hint.summary.toString().endsWith("/Pictures/" + context.getString(NavR.string.app_name)))
    }

    @Test
    fun mobileDataSyncIsHandedToTheRepositories() {
        start()
        openScreen(NavR.string.preference_key_app_general_screen)
        pref<SwitchPreference>(NavR.string.preference_key_app_general_mobile_data_sync_images).performClick()
        // The switch is handed to the repositories at once, without idling the looper.
        assertTrue(RepositoryManager.instance(context).get(RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA))
    }

    @Test
    fun resetDialogsShowsAllHintsAgain() {
        // Both hints are marked shown before start(), so the reset must turn them back on.
        SettingsResetter(context).markShown("buddy_beacon_hint")
        SettingsCacheCleaner(context).markShown("cache_hint")
        start()
        openScreen(NavR.string.preference_key_app_general_screen)
        pref<Preference>(NavR.string.preference_key_app_general_reset_dialogs).performClick()
        assertTrue(SettingsResetter(context).shouldShow("buddy_beacon_hint"))
        assertTrue(SettingsCacheCleaner(context).shouldShow("cache_hint"))
        assertEquals(context.getString(NavR.string.settings_dialogs_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resyncAsksAndThenForgetsTheSyncState() {
        val syncState = context.getSharedPreferences("repository_tours", Context.MODE_PRIVATE)
        // Writes a sync state entry before start() so the resync can be seen clearing it.
        syncState.edit().putLong("tours", 5L).commit()
        start(signedIn = true)
        openScreen(NavR.string.preference_key_app_general_screen)
        pref<Preference>(NavR.string.preference_key_app_general_resync).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative answer keeps the entry; the positive answer below removes it.
        answer("reset_sync", DialogInterface.BUTTON_NEGATIVE)
        assertTrue(syncState.contains("tours"))

        pref<Preference>(NavR.string.preference_key_app_general_resync).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        answer("reset_sync", DialogInterface.BUTTON_POSITIVE)
        assertFalse(syncState.contains("tours"))
    }

    @Test
    fun storageItemsOpenTheOfflineContentAndMaps() {
        start()
        pref<Preference>(NavR.string.preference_key_app_storage_offline_content).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The offline-content item opens the module for contents, and the offline-maps item below
        // opens it for maps.
        assertEquals(OfflineContentType.Kind.OOI, (shown() as OfflineContentModule).kind)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        pref<Preference>(NavR.string.preference_key_app_storage_offline_maps).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(OfflineContentType.Kind.MAP, (shown() as OfflineContentModule).kind)
    }

    @Test
    fun clearMapCacheDeletesTheAmbientCache() {
        start()
        // Writes a file into the ambient cache folder under the map resources cache path.
        val tile = File(FileSource.getResourcesCachePath(context), ShadowOfflineManager.AMBIENT_CACHE).apply { mkdirs() }.resolve("tile")
        tile.writeText("tile")
        pref<Preference>(NavR.string.preference_key_app_storage_clear_map_cache).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Clearing deletes the file and confirms with a toast.
        assertFalse(tile.exists())
        assertEquals(key(NavR.string.cache_setting_cleared), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun permissionsOpenTheSystemAppSettings() {
        start()
        pref<Preference>(NavR.string.preference_key_app_permissions).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The app details settings are opened for this package through a package: URI.
        assertEquals("package:" + context.packageName, intent.dataString)
    }

    @Test
    fun developerScreenIsShownOnlyInDeveloperMode() {
        start()
        // Hidden by default; developer_mode in app_config must be set before start(), because
        // visibility is decided when the screen is built.
        assertFalse(pref<Preference>(NavR.string.preference_key_app_developer_mode_screen).isVisible)
        activity.finish()

        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("developer_mode", true).commit()
        start()
        assertTrue(pref<Preference>(NavR.string.preference_key_app_developer_mode_screen).isVisible)
    }

    @Test
    fun versionDialogCopiesTheDetails() {
        start()
        val version = pref<Preference>(NavR.string.preference_key_info_version)
        // The summary is the version text, and the dialog's negative button copies the longer
        // details to the clipboard.
        assertEquals(VersionInfo.getVersionText(), version.summary)
        version.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        answer("version_info_dialog_fragment", DialogInterface.BUTTON_NEGATIVE)
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals(VersionInfo.getVersionDetails(context), clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun licencesShowTheNotices() {
        start()
        pref<Preference>(NavR.string.preference_key_info_licenses).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The licences dialog is shown on the screen's child fragment manager, tagged with the
        // preference key.
        assertNotNull(screen().childFragmentManager.findFragmentByTag(key(NavR.string.preference_key_info_licenses)) as? LicensesDialogFragment)
    }

    private fun startDeveloperScreen(signedIn: Boolean = false) {
        // Developer mode is set first, because start() builds the screen that reads it.
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("developer_mode", true).commit()
        start(signedIn)
        openScreen(NavR.string.preference_key_app_developer_mode_screen)
    }

    /**
     * Creates the logs folder in the app's files directory and writes "log" into each named file;
     * repeated calls add files to the same folder.
     */
    private fun logFolder(vararg names: String) = File(context.filesDir, "logs").apply {
        mkdirs()
        names.forEach { File(this, it).writeText("log") }
    }

    @Test
    fun writeLogSwitchesTheLogItems() {
        startDeveloperScreen()
        val priority = pref<Preference>(NavR.string.preference_key_app_developer_log_priority)
        val send = pref<Preference>(NavR.string.preference_key_app_developer_send_log)
        // Both log items stay disabled until log writing is switched on.
        assertFalse(priority.isEnabled || send.isEnabled)
        pref<CheckBoxPreference>(NavR.string.preference_key_app_developer_write_log).performClick()
        assertTrue(priority.isEnabled && send.isEnabled)
        assertTrue(OAApplication.getAppConfig(context)!!.isLogWritingEnabled())
    }

    @Test
    fun sendLogSharesTheTextLogs() {
        startDeveloperScreen()
        pref<CheckBoxPreference>(NavR.string.preference_key_app_developer_write_log).performClick()
        val send = pref<Preference>(NavR.string.preference_key_app_developer_send_log)
        send.performClick()
        // With no log files, sending only shows a toast.
        assertEquals("There is no log available yet which can be shared.", ShadowToast.getTextOfLatestToast())

        logFolder("app.txt", "app.gz")
        send.performClick()
        // The share is wrapped in another intent; the inner send intent sits under EXTRA_INTENT.
        val single = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, single.action)
        // With app.txt and app.gz present, only one plain-text log is shared, so the .gz file is
        // not counted.
        assertEquals("text/plain", single.type)

        logFolder("older.txt")
        send.performClick()
        val several = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.action)
        // Adding older.txt makes two .txt files, so a multiple send carries 2 streams.
        assertEquals(2, several.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun deleteLogRemovesTheLogFolder() {
        val folder = logFolder("app.txt", "older.txt")
        startDeveloperScreen()
        pref<Preference>(NavR.string.preference_key_app_developer_delete_log).performClick()
        // Deleting removes the whole folder, not only its files, and confirms with a toast.
        assertFalse(folder.exists())
        assertEquals("Logfiles deleted successfully.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun appLogIsWrittenAtTheChosenPriorityAndSent() {
        startDeveloperScreen()
        pref<CheckBoxPreference>(NavR.string.preference_key_app_developer_write_log).performClick()
        AppLog.debug("below the priority")
        AppLog.log("tour recorded")
        pref<Preference>(NavR.string.preference_key_app_developer_send_log).performClick()
        val shared = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        // The debug line is below the chosen priority and is not written; the log folder holds
        // exactly one file.
        val log = FileLogger.getLogFolder(context)!!.listFiles()!!.single().readText()
        assertTrue(log.contains("tour recorded") && !log.contains("below the priority"))
    }

    @Test
    fun onlyTheSplitScreenSwitchThatOpposesTheLayoutIsShown() {
        startDeveloperScreen()
        // In this test's layout only the force switch is shown, as the opposite of the current
        // layout.
        assertTrue(pref<Preference>(NavR.string.preference_key_app_developer_force_split_screen).isVisible)
        assertFalse(pref<Preference>(NavR.string.preference_key_app_developer_suppress_split_screen).isVisible)
    }

    @Test
    fun offlineDirectoryMovesTheMapCache() {
        startDeveloperScreen()
        val directory = pref<ListPreference>(NavR.string.preference_key_app_developer_offline_directory)
        val internal = context.filesDir.absolutePath
        // The first entry labels the app's internal files directory.
        assertEquals("Internal: $internal", directory.entries[0])
        assertTrue(directory.callChangeListener(internal))
        // Choosing it moves the map resources cache to that path and shows it as the summary.
        assertEquals(internal, FileSource.getResourcesCachePath(context))
        assertEquals("Internal: $internal", directory.summary)

        directory.callChangeListener("/no/such/folder")
        assertEquals("Path is not writable: /no/such/folder", ShadowToast.getTextOfLatestToast())
        // A path that cannot be written is refused with a toast, and the value stays the internal
        // path.
        assertEquals(internal, directory.value)
    }

    @Test
    fun apiServerPointsTheSdkAtAnotherHost() {
        // Stores "Default" before start() so the screen opens on the default server.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(key(NavR.string.preference_key_app_developer_api_server), "Default").commit()
        startDeveloperScreen()
        val apiServer = pref<ListPreference>(NavR.string.preference_key_app_developer_api_server)
        val hostname = pref<Preference>(NavR.string.preference_key_app_developer_api_server_other_hostname)
        assertEquals("Default (Production)", apiServer.summary)
        assertFalse(hostname.isEnabled)

        // The listener returns false, and the value changes to "Other" asynchronously afterwards.
        assertFalse(apiServer.callChangeListener("Other"))
        waitFor { apiServer.value == "Other" }
        assertTrue(hostname.isEnabled)
        // The other-hostname item is enabled and shows the test server's URL; the SDK
        // configuration is pointed at it.
        assertEquals(server.url(), hostname.summary)
        assertEquals("Api-Server changed: You should force-restart the application", ShadowToast.getTextOfLatestToast())
        assertEquals(Configuration.ApiServer.other(server.url()).value, Configuration(context).apiServer.value)
    }

    @Test
    fun mapServerHostNameIsEnteredBesideTheApiServer() {
        startDeveloperScreen()
        pref<EditTextPreference>(NavR.string.preference_key_app_developer_map_server_hostname).text = "maps.example.org"
        // Setting the text stores the host name as the SDK's map server.
        assertEquals("maps.example.org", Configuration(context).mapServer.value)
    }

    @Test
    fun apiServerStaysWhileSignedIn() {
        startDeveloperScreen(signedIn = true)
        val apiServer = pref<ListPreference>(NavR.string.preference_key_app_developer_api_server)
        apiServer.callChangeListener("Approval")
        waitFor { ShadowToast.getTextOfLatestToast() == "Error: you must logout from your user-account before changing the server" }
        // While signed in, the change is refused with a toast, and the value stays "Other".
        assertEquals("Other", apiServer.value)
    }

    @Test
    fun hiddenCommandsDumpTheSessionAndCrash() {
        startDeveloperScreen(signedIn = true)
        val commands = pref<Preference>(NavR.string.preference_key_app_developer_help_me_chuck)
        // The command is not kept as a value; it copies the session's token, user name and user id
        // to the clipboard asynchronously.
        assertFalse(commands.callChangeListener("#Chuck#DumpSession"))
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        waitFor { clipboard.primaryClip != null }
        val token = OAX(context).communityX().user().autoLogin().sync().session.token
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith("token=$token\nusername=anna\nuserId=u1\n"))

        // The crash command throws straight out of the change listener.
        assertThrows(RuntimeException::class.java) { commands.callChangeListener("#Chuck#Crash") }
    }
}
