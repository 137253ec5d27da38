/*
 * Builds the app's settings screen from an XML resource inside a parent fragment, wires click and
 * change handlers for the general, storage, developer and info preferences, and shows account
 * items according to the current user. The user arrives as LiveData from AccountViewModel,
 * observed through a hand-driven LifecycleOwner that the fragment's own callbacks step from
 * ON_CREATE to ON_DESTROY. Each delivery calls updateAccountSection, which toggles item visibility
 * and the loading overlay built in onCreateView. Navigation and dialogs are delegated to the
 * parent fragment, cast to FragmentNavigatorHost. Changing the API server checks the login state
 * asynchronously and may add a LogoutFragment, whose onChangeFinished callback removes it and
 * refreshes the view model.
 */
package com.zendelix.showcase.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.storage.FileSource;
import com.zendelix.text.LocalizedText;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OA;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.objects.community.authentication.LoginResult;
import com.zendelix.sdk.objects.community.authentication.LogoutResult;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.ooi.TranslationPreference;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.showcase.AppConfig;
import com.zendelix.showcase.AppLog;
import com.zendelix.showcase.IntentFactory;
import com.zendelix.showcase.OAApplication;
import com.zendelix.showcase.PushTokenProvider;
import com.zendelix.showcase.mapdata.AccountViewModel;
import com.zendelix.showcase.community.images.ImageCaptureHelper;
import com.zendelix.showcase.community.login.LogoutFragment;
import com.zendelix.showcase.content.audioguide.player.AudioGuidePreferences;
import com.zendelix.showcase.framework.BaseContentFragment;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.dialog.BaseCenteredDialogFragment;
import com.zendelix.showcase.framework.dialog.ConfirmDialogs;
import com.zendelix.showcase.framework.navigation.NavigationHelper;
import com.zendelix.showcase.framework.util.FragmentAttachCheck;
import com.zendelix.showcase.framework.views.LoadingStateView;
import com.zendelix.showcase.modules.BuddyBeaconModule;
import com.zendelix.showcase.modules.NotificationsModule;
import com.zendelix.showcase.modules.OfflineContentModule;
import com.zendelix.showcase.modules.PrivacyModule;
import com.zendelix.showcase.offline.OfflineContentType;
import com.zendelix.showcase.purchase.PurchaseSettings;

import de.psdev.licensesdialog.LicensesDialogFragment;

import de.alpstein.alpregio.Trentino.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsFragment extends PreferenceFragmentCompat implements LogoutFragment.LogoutListener, Observer<User> {

    /**
     * Tag under which the LogoutFragment is added to the child fragment manager;
     * updateAccountSection looks this tag up to keep the loading overlay visible while a logout is
     * still in progress.
     */
    private static final String LOGOUT = "logout_fragment";
    /**
     * Tag handed to the parent host together with the sign-out confirmation dialog built in
     * confirmSignOut.
     */
    private static final String DIALOG = "logout_dialog";

    /**
     * Obtained in onCreate and scoped to this fragment; it supplies the user LiveData observed in
     * onActivityCreated, takes the translation preference from onLanguageFilterChanged and is
     * refreshed after a logout.
     */
    private AccountViewModel viewModel;

    /**
     * Observer callback for every user value the view model's LiveData delivers while the settings
     * lifecycle owner is at least STARTED; a null user takes the not-logged-in branch of
     * updateAccountSection.
     */
    @Override
    public void onChanged(User user) {
        updateAccountSection(user);
    }

    // Lifecycle
    // =============================================================================================
    static class ViewLifecycleOwner implements LifecycleOwner {

        /**
         * Starts in INITIALIZED and only moves when the enclosing fragment pushes events into it,
         * so LiveData observers bound to this owner get values only between ON_START and ON_STOP
         * and are removed at ON_DESTROY.
         */
        private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

        /**
         * Exposes the registry as a plain Lifecycle, which is all LiveData.observe needs.
         */
        @Override
        public Lifecycle getLifecycle() {
            return getLifecycleRegistry();
        }

        /**
         * Gives the enclosing fragment access to handleLifecycleEvent, which the Lifecycle type
         * returned by getLifecycle does not offer.
         */
        public LifecycleRegistry getLifecycleRegistry() {
            return lifecycleRegistry;
        }
    }

    /**
     * Replaced in onDestroyView, so each new view starts with a fresh owner in INITIALIZED that
     * has no observers left from the previous view.
     */
    private ViewLifecycleOwner lifecycleOwner = new ViewLifecycleOwner();

    /**
     * ViewModelProvider(this) keys the view model to this fragment's ViewModelStore, so the same
     * AccountViewModel instance survives configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
    }

    /**
     * Spinner shown on top of the preference list; it and rootView stay null until onCreateView
     * runs, which is why setLoading checks both.
     */
    private LoadingStateView loadingView;
    private View rootView;

    /**
     * Wraps the list view built by PreferenceFragmentCompat in a FrameLayout so a loading view can
     * sit on top of it; the wrapper, not the list, becomes this fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // super builds the RecyclerView-based list; getListView, used further down, only returns
        // it after this call.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The list is added first and the loading view second, so the loading view is drawn above
        // the list.
        FrameLayout frameLayout = new FrameLayout(requireContext());
        frameLayout.addView(rootView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        loadingView = new LoadingStateView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Centers the wrap-content loading view within the full-size frame.
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(loadingView, layoutParams);

        // Disable the item animations on this list view
        if (getListView().getItemAnimator() != null) {
            // Set the timing to zero, effectively disabling the RecyclerView's animation
            getListView().getItemAnimator().setChangeDuration(0);
            getListView().getItemAnimator().setRemoveDuration(0);
            getListView().getItemAnimator().setMoveDuration(0);
            getListView().getItemAnimator().setAddDuration(0);
        }

        // This frame is the view later passed to onViewCreated and returned by getView.
        return frameLayout;
    }

    /**
     * INVISIBLE keeps the list's layout space while hidden, so the centered spinner does not shift
     * the layout; before onCreateView has run both fields are null and the call does nothing.
     */
    public void setLoading(boolean loading) {
        if (rootView != null && loadingView != null) {
            if (loading) {
                rootView.setVisibility(View.INVISIBLE);
                loadingView.setState(LoadingStateView.LoadingState.BUSY);
            } else {
                rootView.setVisibility(View.VISIBLE);
                loadingView.setState(LoadingStateView.LoadingState.IDLE);
            }
        }
    }

    /**
     * Only screens whose key is in getRootScreenKeys observe the user; other nested screens never
     * receive user updates and never show the loading state. onViewCreated has already moved the
     * owner to CREATED, so the observer is registered now and receives the current user once
     * ON_START arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observe the user for preference screens that depend on the account (mainly the root screen)
        if (getRootScreenKeys().contains(getPreferenceScreen().getKey()) && getSettingsLifecycleOwner() != null) {

            // Show loading by default
            setLoading(true);

            // The fragment itself is the Observer; onChanged forwards the user to
            // updateAccountSection, which also clears the loading state shown just above unless a
            // logout is running.
            viewModel.getUser().observe(getSettingsLifecycleOwner(), this);
        }
    }

    /**
     * Moves the settings lifecycle owner to CREATED once the view exists, so observers registered
     * in onActivityCreated are attached to a live owner.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lifecycleOwner.getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // STARTED makes LiveData deliver the latest stored user to the observer.
        lifecycleOwner.getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the owner in step with the fragment's RESUMED state.
        lifecycleOwner.getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        // Downward events are pushed before calling super, so the owner leaves RESUMED before the
        // fragment itself pauses.
        lifecycleOwner.getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);

        super.onPause();
    }

    @Override
    public void onStop() {
        // After ON_STOP LiveData stops delivering, but the observer stays registered until
        // ON_DESTROY.
        lifecycleOwner.getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_STOP);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // ON_DESTROY makes LiveData remove observers bound to this owner, so a destroyed view is
        // never updated with a user.
        lifecycleOwner.getLifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // A view recreated later, for example when coming back from the back stack, gets this
        // fresh owner in INITIALIZED.
        lifecycleOwner = new ViewLifecycleOwner();

        super.onDestroyView();
    }

    /**
     * Returns the current owner; because the field is replaced in onDestroyView, callers must ask
     * again after a view is recreated rather than keep an old reference.
     */
    public LifecycleOwner getSettingsLifecycleOwner() {
        return lifecycleOwner;
    }

    // Callbacks
    // =============================================================================================
    @Override
    public Fragment getCallbackFragment() {
        // Routes PreferenceFragmentCompat's callbacks to the parent fragment; getCallbacks,
        // showDialogFragment and onSignInClicked cast this to FragmentNavigatorHost, which throws
        // ClassCastException if the parent does not implement it.
        return getParentFragment();
    }

    /**
     * Returns null when there is no parent fragment, and every caller then silently does nothing.
     */
    private BaseFragment.FragmentNavigator getCallbacks() {
        FragmentNavigatorHost fragment = (FragmentNavigatorHost) getCallbackFragment();
        if (fragment != null) {
            return fragment.getFragmentNavigator();
        }

        return null;
    }

    /**
     * Pushes the given content fragment through the parent's navigator, with null as the second
     * argument; with no parent, nothing happens.
     */
    private void showFragmentContent(BaseContentFragment fragment) {
        BaseFragment.FragmentNavigator callbacks = getCallbacks();

        if (callbacks != null) {
            callbacks.navigate(fragment, null);
        }
    }

    /**
     * Hands the dialog and its tag to the parent host for display; with no parent, the dialog is
     * never shown.
     */
    private void showDialogFragment(BaseCenteredDialogFragment fragment, String tag) {
        FragmentNavigatorHost callbacks = (FragmentNavigatorHost) getCallbackFragment();

        if (callbacks != null) {
            callbacks.showDialog(fragment, tag);
        }
    }

    // Settings
    // =============================================================================================
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey selects which nested PreferenceScreen of the XML this instance shows, so many of
        // the lookups below return null on sub-screens and each is guarded for that.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // 1. Account menu
        PreferenceCategory accountCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_account_category));
        // The account category exists only on the screen that contains it; every child starts
        // hidden and updateAccountSection later makes the right ones visible for the loaded user.
        if (accountCategory != null) {

            // Hide all the items for now
            // => their visibility is set once the user is loaded
            for (int i = 0; i < accountCategory.getPreferenceCount(); i++) {
                accountCategory.getPreference(i).setVisible(false);
            }

            // Hide the entire account category on non-community environments
            if (!getResources().getBoolean(com.zendelix.navigation.R.bool.community__enabled)) {
                // Hiding the category also hides every child, whatever visibility
                // updateAccountSection later gives each one.
                accountCategory.setVisible(false);

                // Hide the app category too
                PreferenceCategory appCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_category));
                appCategory.setVisible(false);
            }


            // The buddy beacon item is removed rather than hidden, because the visibility loops in
            // updateAccountSection would otherwise make it visible again; its later lookup there
            // is null-checked for this reason.
            if (! getResources().getBoolean(com.zendelix.navigation.R.bool.buddy_beacon__enabled)) {
                Preference pref = getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_buddybeacon_screen));
                accountCategory.removePreference(pref);
            }
        }

        // 2. General menu
        Preference distanceUnitSystemPreference =
                getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_distance_unit_system));
        if (distanceUnitSystemPreference != null) {
            // The summary shows the chosen entry label, both now and after each change.
            bindPreference(distanceUnitSystemPreference);
        }
        Preference tempUnitSystemPreference =
                getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_temperature_unit_system));
        if (tempUnitSystemPreference != null) {
            bindPreference(tempUnitSystemPreference);
        }
        final Preference languagePreference =
                findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_language_filter));
        if (languagePreference != null) {
            // onLanguageFilterChanged decides whether the change is kept; returning false leaves
            // the stored value unchanged.
            languagePreference.setOnPreferenceChangeListener((preference, newValue) -> onLanguageFilterChanged(preference, newValue));
        }
        final SwitchPreference saveImagesToStoragePreference =
                (SwitchPreference) getPreferenceManager().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_save_images_to_storage));
        if (saveImagesToStoragePreference != null) {
            // The listener only schedules a hint refresh and always accepts the change.
            saveImagesToStoragePreference.setOnPreferenceChangeListener((preference, newValue) -> onSaveImagesChanged(preference, newValue));
        }
        // Sets the hint at creation whether or not the switch itself exists on this screen.
        updateSaveImagesHint();

        SwitchPreference mobileDataSyncPreference =
                (SwitchPreference) getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_mobile_data_sync_images));
        if (mobileDataSyncPreference != null) {
            // The new value is also pushed into RepositoryManager's sync setting, besides being
            // stored by the switch.
            mobileDataSyncPreference.setOnPreferenceChangeListener((preference, newValue) -> onMobileDataSyncChanged(preference, newValue));
        }

        Preference resetDialogs =
                getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_reset_dialogs));
        if (resetDialogs != null) {
            // resetDialogs clears the remembered answers of several helper classes at once.
            resetDialogs.setOnPreferenceClickListener(preference -> resetDialogs(preference));
        }
        Preference resync =
                getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_resync));
        if (resync != null) {
            // resync only asks for confirmation through a dialog.
            resync.setOnPreferenceClickListener(preference -> resync(preference));
        }

        // 3. Storage menu
        final Preference cachePreference =
                findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_storage_clear_map_cache));
        if (cachePreference != null) {
            // cachePreference is passed in separately so the asynchronous callback can re-enable
            // the same preference it disabled.
            cachePreference.setOnPreferenceClickListener(preference -> clearMapCache(cachePreference, preference));
        }
        Preference offlineContentPreference =
                findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_storage_offline_content));
        if (offlineContentPreference != null) {
            // Opens offline content of kind OOI, while the next preference opens kind MAP through
            // the same module.
            offlineContentPreference.setOnPreferenceClickListener(preference -> openOfflineContent(preference));
        }
        Preference offlineMapsPreference =
                findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_storage_offline_maps));
        if (offlineMapsPreference != null) {
            offlineMapsPreference.setOnPreferenceClickListener(preference -> openOfflineMaps(preference));
        }

        // 4. Developer mode menu
        Preference devModeSettings =
                getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_mode_screen));
        if (devModeSettings != null) {
            // The developer screen is shown only when an AppConfig exists and developer mode is
            // on; a null config hides it.
            final AppConfig appConfig = OAApplication.getAppConfig(getContext());
            devModeSettings.setVisible(appConfig != null && appConfig.isDeveloperModeEnabled());
        }
        final CheckBoxPreference writeLogPreference =
                (CheckBoxPreference) getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_write_log));
        final ListPreference logPriorityPreference =
                (ListPreference) getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_log_priority));
        final Preference sendLogPreference =
                getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_send_log));
        if (writeLogPreference != null) {
            final AppConfig logConfig = OAApplication.getAppConfig(getContext());
            // At creation the dependent items follow the config's log-writing flag; later toggles
            // use the new checkbox value through onDeveloperLogToggled.
            boolean isLogEnabled = logConfig != null && logConfig.isLogWritingEnabled();
            if (logPriorityPreference != null) {
                logPriorityPreference.setEnabled(isLogEnabled);
            }
            if (sendLogPreference != null) {
                sendLogPreference.setEnabled(isLogEnabled);
            }
            // The static handler gets both dependent preferences passed explicitly, since it
            // cannot look them up itself.
            writeLogPreference.setOnPreferenceChangeListener((preference, newValue) -> onDeveloperLogToggled(logPriorityPreference , sendLogPreference, preference, newValue));
        }
        if (logPriorityPreference != null) {
            // Summary shows the chosen log priority label.
            bindPreference(logPriorityPreference);
        }
        if (sendLogPreference != null) {
            sendLogPreference.setOnPreferenceClickListener(preference -> sendLog(preference));
            // The delete action is wired only when the send action exists on the screen.
            final Preference deleteLogPreference =
                    getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_delete_log));
            if (deleteLogPreference != null) {
                deleteLogPreference.setOnPreferenceClickListener(preference -> deleteLogs(preference));
            }
        }

        // Exactly one of the two split-screen overrides can stay visible: force is hidden when the
        // resource already enables split screen, suppress is hidden when it does not.
        boolean useSplitScreen = getResources().getBoolean(R.bool.use_split_screen);
        CheckBoxPreference forceSplitScreenPreference =
                (CheckBoxPreference) getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_force_split_screen));
        if (forceSplitScreenPreference != null && useSplitScreen) {
            forceSplitScreenPreference.setVisible(false);
        }
        CheckBoxPreference suppressSplitScreenPreference =
                (CheckBoxPreference) getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_suppress_split_screen));
        if (suppressSplitScreenPreference != null && !useSplitScreen) {
            suppressSplitScreenPreference.setVisible(false);
        }

        final ListPreference offlineDirectoryPreference =
                (ListPreference) findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_offline_directory));
        if (offlineDirectoryPreference != null) {
            // This summary is set first, but bindPreferenceWithListener at the end of this block
            // immediately replaces it with the label of the stored value, or null if that value is
            // not among the entries.
            String offlinePath = FileSource.getResourcesCachePath(requireContext());
            offlineDirectoryPreference.setSummary(offlinePath);

            // LinkedHashMap keeps insertion order, so the list shows Internal first and then the
            // external volumes in the order the system returns them.
            Map<String, File> directories = new LinkedHashMap<>();
            directories.put("Internal", requireContext().getFilesDir());
            // getExternalFilesDirs may return null entries for storage volumes that are not
            // available; those are skipped in the loop below.
            File[] files = requireContext().getExternalFilesDirs(null);
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    // Only the first volume is called plain External; with three volumes the keys
                    // are External, External 2 and External 3, so the map never overwrites one key
                    // with another.
                    directories.put(i == 0 ? "External" : "External " + (i + 1), files[i]);
                }
            }

            // entries and values must stay index-aligned, because ListPreference maps a value to
            // the label at the same index.
            List<CharSequence> entries = new ArrayList<>();
            List<CharSequence> values = new ArrayList<>();
            for (Map.Entry<String, File> entry : directories.entrySet()) {
                // Skipping null directories in both lists together keeps their lengths equal.
                if (entry != null && entry.getValue() != null) {
                    // The label repeats the absolute path after the key, for example "Internal: "
                    // followed by the files directory path, while the stored value is the path
                    // alone.
                    entries.add(entry.getKey() + ": " + entry.getValue().getAbsolutePath());
                    values.add(entry.getValue().getAbsolutePath());
                }
            }

            offlineDirectoryPreference.setEntries(entries.toArray(new CharSequence[0]));
            offlineDirectoryPreference.setEntryValues(values.toArray(new CharSequence[0]));
            // Binding runs the listener at once with the stored value, so opening this screen
            // calls FileSource.setResourcesCachePath with that value, or with "" when nothing is
            // stored yet.
            bindPreferenceWithListener(offlineDirectoryPreference, (preference, newValue) -> onOfflineDirectoryChanged(offlineDirectoryPreference, preference, newValue));
        }

        final ListPreference apiServerPreference = (ListPreference) getPreferenceScreen()
            .findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_api_server));

        final EditTextPreference apiServerOtherHostnamePreference = (EditTextPreference) getPreferenceScreen()
            .findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_api_server_other_hostname));

        // Both preferences are needed, because configureApiServer updates the hostname item from
        // the list item's selection.
        if (apiServerPreference != null && apiServerOtherHostnamePreference != null) {
            // This first sets the hostname summary to the stored text; configureApiServer then
            // overwrites it according to the selected server.
            bindPreference(apiServerOtherHostnamePreference);
            configureApiServer(apiServerPreference, apiServerOtherHostnamePreference);
        }

        final EditTextPreference chuckPreference = (EditTextPreference) getPreferenceScreen()
            .findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_help_me_chuck));
        if (chuckPreference != null) {
            // bindChuckCommands attaches a change listener that treats typed text as a command and
            // never stores it.
            bindChuckCommands(chuckPreference);
        }

        EditTextPreference pushTokenPreference = (EditTextPreference) getPreferenceScreen()
                .findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_push_token));
        // Where push tokens are not supported, the preference keeps whatever its XML defines and
        // receives no token.
        if (pushTokenPreference != null && PushTokenProvider.isSupported(getContext())) {
            bindPushToken(pushTokenPreference);
        }

        final ListPreference fpsPreference = (ListPreference) getPreferenceScreen()
            .findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_custom_map_view_fps));
        if (fpsPreference != null) {
            // Summary shows the chosen frame-rate entry label.
            bindPreference(fpsPreference);
        }

        final ListPreference mapThemePreference = (ListPreference) getPreferenceScreen()
            .findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_developer_map_theme));
        if (mapThemePreference != null) {
            // Summary shows the chosen map theme entry label.
            bindPreference(mapThemePreference);
        }

        Preference permissionsPreference =
                getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_permissions));
        if (permissionsPreference != null) {
            // The click opens the system's details page for this app.
            permissionsPreference.setOnPreferenceClickListener(preference -> openAppPermissions(preference));
        }

        // 99. General info menu
        final Preference versionPreference = getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_info_version));
        if (versionPreference != null) {
            // The summary shows VersionInfo's short text; a click opens a dialog with the full
            // details.
            versionPreference.setSummary(VersionInfo.getVersionText());
            versionPreference.setOnPreferenceClickListener(preference -> showVersionInfo(preference));
        }

        // Licenses
        final Preference licensesPreference = getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_info_licenses));
        if (licensesPreference != null) {
            // The preference key becomes the fragment tag of the licenses dialog.
            licensesPreference.setOnPreferenceClickListener(preference -> showLicenses(preference));
        }
    }

    // Language
    private boolean onLanguageFilterChanged(Preference preference, Object newValue) {
        // Map newValue to the enum
        if (newValue instanceof String) {
            try {
                // valueOf needs the exact enum constant name, so the list's entry values must
                // match TranslationPreference names, as updateAccountSection's name() call also
                // assumes.
                TranslationPreference value = TranslationPreference.valueOf((String) newValue);
                viewModel.setTranslationPreference(value);
                // Returning true lets the ListPreference store the new value as well.
                return true;
            } catch (IllegalArgumentException e) {
                // An unknown name is only logged; the method falls through to false, so the change
                // is rejected.
                e.printStackTrace();
            }
        }
        return false;
    }

    // Sync on mobile data
    private boolean onMobileDataSyncChanged(Preference preference, Object newValue) {
        // The cast expects a Boolean, which a SwitchPreference supplies; returning true lets the
        // switch store the value too.
        RepositoryManager.instance(getContext()).set(RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA, (boolean) newValue);
        return true;
    }

    // Save images
    private boolean onSaveImagesChanged(Preference preference, Object newValue) {
        // Update helper text after the switch has turned on/off
        final Handler mainHandler = new Handler();
        // The change listener runs before the switch persists its new value; posting defers the
        // hint update to a later pass of the current thread's message loop, after the value is
        // stored.
        mainHandler.post(() -> updateSaveImagesHint());
        return true;
    }

    // Reset dialogs
    private boolean resetDialogs(Preference preference) {
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            // Each of the four helpers resets its own dialog state; nothing happens, not even the
            // toast, when no activity is attached.
            new SettingsResetter(getActivity().getApplicationContext()).resetDialogs();
            new SettingsCacheCleaner(getActivity().getApplicationContext()).resetDialogs();
            new SettingsDataCleaner(getActivity().getApplicationContext()).resetDialogs();
            new AudioGuidePreferences(getActivity().getApplicationContext()).resetDialogs();
            Toast.makeText(getContext(), com.zendelix.navigation.R.string.settings_dialogs_toast, Toast.LENGTH_SHORT).show();
        }
        // Returning false leaves the click to the preference's default handling.
        return false;
    }

    // Resync
    private boolean resync(Preference preference) {
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            // Only a confirmation dialog is shown here under the tag reset_sync; this method
            // itself starts no sync.
            showDialogFragment(ConfirmDialogs.builder().cancelable(true).title(getString(com.zendelix.navigation.R.string.reset)).message(getString(com.zendelix.navigation.R.string.dialog_resync)).positiveButton(
                    getString(com.zendelix.navigation.R.string.ok)).negativeButton(getString(com.zendelix.navigation.R.string.cancel)).build(), "reset_sync");
        }

        // Returning false leaves the click to the default handling.
        return false;
    }

    // Clear map cache
    private boolean clearMapCache(final Preference cachePreference, Preference preference) {
        // Disabled until the callback arrives, so repeated taps cannot start another clear while
        // one is running.
        cachePreference.setEnabled(false);
        OfflineManager.getInstance(getContext()).clearAmbientCache(new OfflineManager.FileSourceCallback() {
            @Override
            public void onSuccess() {
                // The callback can arrive after this fragment is detached; it then returns before
                // showing the toast, and the preference stays disabled.
                if (!FragmentAttachCheck.isAttached(SettingsFragment.this)) {
                    return;
                }
                Toast.makeText(
                    SettingsFragment.this.getContext(),
                    SettingsFragment.this.getString(com.zendelix.navigation.R.string.cache_setting_cleared),
                    Toast.LENGTH_LONG).show();
                cachePreference.setEnabled(true);
            }

            @Override
            public void onError(String message) {
                // On failure no message is shown; the item is only enabled again.
                cachePreference.setEnabled(true);
            }
        });
        // Returning false leaves the click to the default handling while the clear runs in the
        // background.
        return false;
    }

    private boolean openOfflineContent(Preference preference) {
        // Both offline items open the same module and differ only in the content kind passed.
        showFragmentContent(OfflineContentModule.newInstance(requireContext(), OfflineContentType.Kind.OOI));
        return true;
    }

    private boolean openOfflineMaps(Preference preference) {
        showFragmentContent(OfflineContentModule.newInstance(requireContext(), OfflineContentType.Kind.MAP));
        return true;
    }

    // Send & delete the logfiles
    private static boolean onDeveloperLogToggled(ListPreference logPriorityPreference,
        Preference sendLogPreference, Preference preference, Object value) {
        // A CheckBoxPreference supplies a Boolean, so this cast holds for the preference it is
        // attached to.
        boolean isLogEnabled = (boolean) value;
        if (logPriorityPreference != null) {
            logPriorityPreference.setEnabled(isLogEnabled);
        }
        if (sendLogPreference != null) {
            sendLogPreference.setEnabled(isLogEnabled);
        }
        // Returning true lets the checkbox store the new value.
        return true;
    }

    private boolean sendLog(Preference preference) {
        // A null folder means there is nothing to share, and the click is reported as not handled.
        File rootFolder = FileLogger.getLogFolder(getContext());
        if (rootFolder == null) {
            Toast.makeText(getContext(), "There is no log available yet which can be shared.", Toast.LENGTH_LONG).show();
            return false;
        }

        // Only files whose name maps to text/plain through URLConnection's file-name table are
        // shared, for example a name ending in .txt.
        File[] files = rootFolder.listFiles(file -> isTextLogFile(file));
        // Several files go out as one multi-file share, a single file as a share with its guessed
        // MIME type; with zero matching files nothing is started but true is still returned.
        if (files.length > 1) {
            Intent intent = IntentFactory.createShareIntent(requireContext(), Arrays.asList(files), getString(com.zendelix.navigation.R.string.share));
            if (intent == null) {
                return false;
            }
            startActivity(intent);
        } else if (files.length == 1) {
            String mimeType = URLConnection.guessContentTypeFromName(files[0].getName());
            Intent intent = IntentFactory.createShareIntent(requireContext(), files[0], mimeType, getString(com.zendelix.navigation.R.string.share));
            if (intent == null) {
                return false;
            }
            startActivity(intent);
        }

        // Reached after a share was started, or when no file matched.
        return true;
    }

    /**
     * The decision rests only on the file name's extension, not on the file contents.
     */
    private static boolean isTextLogFile(File file) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        return "text/plain".equals(mimeType);
    }

    /**
     * Deletes each matching file and then the folder; java.io.File.delete removes a folder only
     * when it is empty, so any non-matching file left inside keeps it, and then no toast appears.
     */
    private boolean deleteLogs(Preference preference) {
        boolean handled = false;
        File rootFolder = FileLogger.getLogFolder(requireContext());
        if (rootFolder != null) {
            File[] files = rootFolder.listFiles(file -> isLogFile(file));
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
                boolean isDeleted = rootFolder.delete();
                // handled becomes true once the folder could be listed, whether or not any single
                // delete succeeded.
                handled = true;
                if (isDeleted) {
                    Toast.makeText(getContext(), "Logfiles deleted successfully.", Toast.LENGTH_LONG).show();
                }
            }
        }

        return handled;
    }

    /**
     * Same name-based text/plain check as isTextLogFile, here used to pick the files to delete.
     */
    private static boolean isLogFile(File file) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        return "text/plain".equals(mimeType);
    }

    // Offline directory
    private boolean onOfflineDirectoryChanged(final ListPreference offlineDirectoryPreference, Preference preference, Object value) {
        // value is an absolute path from the entry values, or "" during the initial bind when
        // nothing is stored yet.
        FileSource.setResourcesCachePath(value.toString(), new FileSource.ResourcesCachePathChangeCallback() {
            // Nothing to do on success: applyPreferenceValue has already updated the summary after
            // this listener returned true.
            @Override
            public void onSuccess(String path) {
            }

            @Override
            public void onError(String message) {
                // The error message is shown to the user only in developer mode.
                AppConfig appConfig = OAApplication.getAppConfig(getContext());
                if (appConfig != null && appConfig.isDeveloperModeEnabled()) {
                    Toast.makeText(
                        requireContext(), message, Toast.LENGTH_LONG).show();
                }
                // Reset the preference
                if (getContext() != null) {
                    // Puts the stored value back to the path currently in use;
                    // ListPreference.setValue does not call the change listener, so no new path
                    // change is requested.
                    offlineDirectoryPreference.setValue(FileSource.getResourcesCachePath(requireContext()));
                }
            }
        });
        // The value is accepted at once, before the asynchronous path change reports back.
        return true;
    }

    // Open app settings
    private boolean openAppPermissions(Preference preference) {
        Intent appPermissions = new Intent();
        // Together with the package URI below, this action opens the system settings page for this
        // app.
        appPermissions.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        if (getActivity() != null) {
            // The package-scheme URI names this app's package, so the details page opens for this
            // app.
            appPermissions.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            requireContext().startActivity(appPermissions);
        }

        // Returning false leaves the click to the default handling.
        return false;
    }

    // Version info
    private boolean showVersionInfo(Preference preference) {
        // The negative button is labelled copy to clipboard and the dialog goes to the host under
        // version_info_dialog_fragment; this method only shows it.
        showDialogFragment(ConfirmDialogs
            .builder()
            .cancelable(true)
            .title(getString(com.zendelix.navigation.R.string.version_info))
            .message(VersionInfo.getVersionDetails(requireContext()))
            .positiveButton(getString(com.zendelix.navigation.R.string.ok))
            .negativeButton(getString(com.zendelix.navigation.R.string.action_copy_to_clipboard))
            .build(),
            "version_info_dialog_fragment");

        return true;
    }

    private boolean showLicenses(Preference preference) {
        // The notices come from a raw resource; the dialog is shown in the child fragment manager.
        new LicensesDialogFragment.Builder(requireContext())
                .setNotices(R.raw.notices)
                .build()
                .show(getChildFragmentManager(), preference.getKey());
        return true;
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the preference's value is
     * changed, its summary (line of text below the preference title) is updated to reflect the
     * value. The summary is also immediately updated upon calling this method. The exact display
     * format is dependent on the type of preference.
     */
    private static void bindPreference(Preference preference) {
        // A null listener means every value is accepted and only the summary is updated.
        bindPreferenceWithListener(preference, null);
    }

    /**
     * The listener is registered, and then the wrapped logic runs once with the stored value, so
     * the summary is correct on first display. The listener's own side effects run at bind time
     * too. The value is read with getString, so only string-valued preferences can be bound. A
     * stored boolean under the same key would make SharedPreferences throw ClassCastException. An
     * unset key yields "".
     */
    private static void bindPreferenceWithListener(Preference preference, Preference.OnPreferenceChangeListener listener) {
        // The registered listener and the one invoked next are two separate wrappers around the
        // same listener; they behave the same.
        preference.setOnPreferenceChangeListener(wrapChangeListener(listener));

        // Trigger the listener immediately with the preference's
        // current value.
        wrapChangeListener(listener).onPreferenceChange(preference,
            PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }

    private static Preference.OnPreferenceChangeListener wrapChangeListener(final Preference.OnPreferenceChangeListener listener) {
        // Each call creates a new lambda that passes the wrapped listener on to
        // applyPreferenceValue.
        return (preference, value) -> applyPreferenceValue(listener, preference, value);
    }

    /**
     * If the listener returns false, the summary is left untouched and the change is rejected.
     * Otherwise, for a ListPreference the stored value is mapped to its display label. With values
     * ["/a", "/b"] and entries ["Internal: /a", "External: /b"], the value "/b" gives index 1 and
     * the summary "External: /b". An unknown value gives index -1 and a null summary.
     */
    private static boolean applyPreferenceValue(final Preference.OnPreferenceChangeListener listener,
                                         Preference preference, Object value) {
        // A rejection returns false, and then the preference does not store the new value.
        if (listener != null && !listener.onPreferenceChange(preference, value)) {
            return false;
        }

        // Non-string values use their toString, so a Boolean true would show as the summary true.
        String stringValue = value.toString();

            if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            // findIndexOfValue compares against the entry values and returns -1 when there is no
            // match.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(
                index >= 0
                    ? listPreference.getEntries()[index]
                    : null);

        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }
        // Returning true lets the preference store the value.
        return true;
    }

    /**
     * Keys of the screens that hold account-dependent items, the root screen among them;
     * onActivityCreated starts observing the user only on these, and a new set is built on each
     * call.
     */
    private Set<String> getRootScreenKeys() {
        Set<String> screenKeys = new HashSet<>();

        screenKeys.add(getString(com.zendelix.navigation.R.string.preference_key_root_screen));
        screenKeys.add(getString(com.zendelix.navigation.R.string.preference_key_account_membership_screen));
        screenKeys.add(getString(com.zendelix.navigation.R.string.preference_key_account_change_password));
        screenKeys.add(getString(com.zendelix.navigation.R.string.preference_key_account_notifications));
        screenKeys.add(getString(com.zendelix.navigation.R.string.preference_key_app_general_screen));

        return screenKeys;
    }

    /**
     * The hint names the directory where captured images are saved, using the same localized text
     * as image capture; with no directory the summary becomes empty.
     */
    private void updateSaveImagesHint() {
        // Use a helper to set the same text as for the image capture
        final Preference saveImagesHintPreference = getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_save_images_to_storage_hint));
        if (saveImagesHintPreference != null) {
            // The directory comes from ImageCaptureHelper, which reads it for this fragment.
            File dir = ImageCaptureHelper.getImageDirectory(this, false);
            String description = (dir != null)
                ? LocalizedText
                    .create(requireContext(), com.zendelix.navigation.R.string.settings_save_photo_android_hint)
                    .withArgument(dir.getPath())
                    .build()
                : "";
            // Runs at creation and again after each switch change, posted by onSaveImagesChanged.
            saveImagesHintPreference.setSummary(description);
        }
    }

    // API server

    /**
     * Checks the current selection in the ListPreference and displays this selection as summary.
     * <p>
     * For the default selection the summary also names the currently configured
     * {@link Configuration.ApiServer} (e.g. "Default (Approval)").
     * <p>
     * Also sets the {@link EditTextPreference}'s summary to the corresponding hostname and enables it only
     * if the value "Other" is set. For the other settings, the EditTextPreference is disabled and not editable.
     * A changed selection is only applied when no user is logged in (or when DMS is enabled).
     */
    private void configureApiServer(final ListPreference apiServerPreference, final EditTextPreference apiServerOtherHostnamePreference) {
        // Get the selected API server.
        final Configuration configuration = OA.getSharedConfiguration();
        // Without a shared configuration the production server is assumed.
        final Configuration.ApiServer apiServer = configuration != null ? configuration.getApiServer() : Configuration.ApiServer.production();

        final String apiServerDefault = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_default);
        // The description starts as production and is narrowed by the approval and development
        // checks; any other non-production server is described as other.
        String apiServerDescription = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_production);
        if (!apiServer.isProduction()) {
            if (apiServer.isApproval()) {
                apiServerDescription = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_approval);
            } else if (apiServer.isDevelopment()) {
                apiServerDescription = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_development);
            } else {
                apiServerDescription = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_other);
            }
        }
        // An effectively final copy is needed so the change listener's lambda can capture it.
        final String finalApiServerDescription = apiServerDescription;

        // Set summary to the current selection.
        final Context context = requireContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The stored value is compared with localized label strings, so the list's entry values
        // must equal these strings for any branch but the last to match.
        if (apiServerPreference.getValue().equals(apiServerDefault)) {
            apiServerOtherHostnamePreference.setEnabled(false);
            // For the default selection the hostname shown is that of the server active in the
            // current configuration.
            apiServerOtherHostnamePreference.setSummary(apiServer.getValue());
            apiServerPreference.setSummary(apiServerDefault + " (" + apiServerDescription + ")");
        } else {
            final String apiServerApprovalLabel = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_approval);
            if (apiServerPreference.getValue().equals(apiServerApprovalLabel)) {
                apiServerOtherHostnamePreference.setEnabled(false);
                apiServerOtherHostnamePreference.setSummary(Configuration.ApiServer.approval().getValue());
                apiServerPreference.setSummary(apiServerPreference.getValue());
            } else {
                final String apiServerDevelopmentLabel = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_development);
                if (apiServerPreference.getValue().equals(apiServerDevelopmentLabel)) {
                    apiServerOtherHostnamePreference.setEnabled(false);
                    apiServerOtherHostnamePreference.setSummary(Configuration.ApiServer.development().getValue());
                    apiServerPreference.setSummary(apiServerPreference.getValue());
                } else {
                    final String apiServerOtherLabel = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_other);
                    // Other is the only case where the hostname can be edited, and only in
                    // developer mode; with no AppConfig the enabled state stays as it was.
                    if (apiServerPreference.getValue().equals(apiServerOtherLabel)) {
                        AppConfig appConfig = OAApplication.getAppConfig(getContext());
                        if (appConfig != null) {
                            apiServerOtherHostnamePreference.setEnabled(appConfig.isDeveloperModeEnabled());
                        }

                        // Read straight from SharedPreferences and null when no hostname was ever
                        // stored.
                        final String apiServerOtherHostname = prefs.getString(getString(com.zendelix.navigation.R.string.preference_key_app_developer_api_server_other_hostname), null);
                        apiServerOtherHostnamePreference.setSummary(apiServerOtherHostname);
                        apiServerPreference.setSummary(apiServerPreference.getValue());
                    } else {
                        // Any value matching none of the labels is shown as production.
                        apiServerOtherHostnamePreference.setEnabled(false);
                        apiServerOtherHostnamePreference.setSummary(Configuration.ApiServer.production().getValue());
                        apiServerPreference.setSummary(apiServerPreference.getValue());
                    }
                }
            }
        }

        // The listener always returns false, so the ListPreference never stores the choice by
        // itself; the value is stored only inside the asynchronous callback, and only after the
        // login check allows it.
        apiServerPreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {

            // canAutoLogin answers asynchronously; isLoggedIn may be null, which is treated as not
            // logged in.
            new OAX(getContext())
                .communityX()
                .user()
                .canAutoLogin()
                .async(isLoggedIn -> {
                    // A screen left meanwhile has no resources to show the answer with.
                    if (!isAdded()) {
                        return;
                    }
                    // A logged-in user blocks the change unless the dms resource flag is on; the
                    // stored value then stays as it was.
                    if (!getResources().getBoolean(com.zendelix.navigation.R.bool.dms__enabled) && isLoggedIn!=null && isLoggedIn) {
                        Toast.makeText(getContext(), "Error: you must logout from your user-account before changing the server", Toast.LENGTH_LONG).show();
                    } else {
                        // Stores the new value; setValue does not call this listener again, so
                        // there is no loop.
                        apiServerPreference.setValue(newValue.toString());

                        // newValue is a String from the ListPreference, so equals compares it with
                        // the label text directly.
                        if (newValue.equals(apiServerDefault)) {
                            apiServerOtherHostnamePreference.setEnabled(false);
                            // apiServer was captured when configureApiServer ran, so the default
                            // branch shows the server active when this screen was built.
                            apiServerOtherHostnamePreference.setSummary(apiServer.getValue());
                            apiServerPreference.setSummary(newValue.toString()+" ("+ finalApiServerDescription +")");
                        } else {
                            final String apiServerApprovalLabel = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_approval);
                            if (newValue.equals(apiServerApprovalLabel)) {
                                apiServerOtherHostnamePreference.setEnabled(false);
                                apiServerOtherHostnamePreference.setSummary(Configuration.ApiServer.approval().getValue());
                                apiServerPreference.setSummary(newValue.toString());
                            } else {
                                final String apiServerDevelopmentLabel = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_development);
                                if (newValue.equals(apiServerDevelopmentLabel)) {
                                    apiServerOtherHostnamePreference.setEnabled(false);
                                    apiServerOtherHostnamePreference.setSummary(Configuration.ApiServer.development().getValue());
                                    apiServerPreference.setSummary(newValue.toString());
                                } else {
                                    final String apiServerOtherLabel = getString(com.zendelix.navigation.R.string.preference_value_app_developer_api_server_other);
                                    if (newValue.equals(apiServerOtherLabel)) {
                                        apiServerOtherHostnamePreference.setEnabled(true);
                                        // Shows the hostname currently typed in the hostname
                                        // preference.
                                        apiServerOtherHostnamePreference.setSummary(apiServerOtherHostnamePreference.getText());
                                        apiServerPreference.setSummary(newValue.toString());
                                    } else {
                                        apiServerOtherHostnamePreference.setEnabled(false);
                                        apiServerOtherHostnamePreference.setSummary(Configuration.ApiServer.production().getValue());
                                        apiServerPreference.setSummary(newValue.toString());
                                    }
                                }
                            }
                        }

                        // Only the stored choice changes here, so the user is told to restart the
                        // app.
                        Toast.makeText(getContext(), "Api-Server changed: You should force-restart the application", Toast.LENGTH_LONG).show();

                        // When a user is logged in, which with dms disabled was refused above, a
                        // headless LogoutFragment is added under the LOGOUT tag and the loading
                        // state stays on until onChangeFinished.
                        if (isLoggedIn != null && isLoggedIn) {
                            setLoading(true);
                            getChildFragmentManager().beginTransaction()
                                    .add(LogoutFragment.newInstance(), LOGOUT)
                                    .commit();
                        }
                    }
                });

            // false because the value is stored by setValue in the callback, not by the preference
            // itself.
            return false;
        });
    }

    private void bindChuckCommands(final EditTextPreference chuckPreference) {
        // The text typed into this preference is passed to onChuckAction as a command string.
        chuckPreference.setOnPreferenceChangeListener((preference, newValue) -> onChuckAction(preference, newValue));
    }

    /**
     * Commands must match exactly; any input returns false so the text is never stored, and the
     * toast appears for every input, known or not.
     */
    private boolean onChuckAction(Preference preference, Object newValue) {

        if (newValue instanceof String) {
            String command = (String) newValue;
            switch (command) {
                case "#Chuck#Crash": {
                    // The crash command calls AppLog.triggerCrash.
                    AppLog.triggerCrash();
                    break;
                }

                case "#Chuck#DumpSession": {
                    // The dump command runs autoLogin asynchronously and copies the resulting
                    // session details to the clipboard.
                    new OAX(getContext())
                        .communityX()
                        .user()
                        .autoLogin()
                        .async(loginResult -> {
                            copySessionToClipboard(loginResult);
                        });
                    break;
                }

                default: {
                    // do nothing
                }
            }
        }
        Toast.makeText(getContext(), "Chuck Norris knows what happened", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * A successful result with a session gives five key=value lines joined by newlines; a failed
     * or null result gives the text No valid session; success without a session puts nothing on
     * the clipboard.
     */
    private void copySessionToClipboard(LoginResult loginResult) {

        ClipData clip = null;

        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);

        if (loginResult!=null && loginResult.isSuccess()) {
            // Creates a new text clip to put on the clipboard
            Session session = loginResult.getSession();
            if (session != null) {
                clip = ClipData.newPlainText("Copied Text", "token="+session.getToken() +
                        "\n" +
                        "username="+session.getUsername() +
                        "\n" +
                        "userId="+session.getUserId() +
                        "\n" +
                        "accountId="+session.getAccountId() +
                        "\n" +
                        "lastLogin=" + session.getLastLogin());
            }
        } else {
            clip = ClipData.newPlainText("Copied Text", "No valid session");
        }

        // Nothing is copied when no clip was built or the clipboard service is missing.
        if (clipboard!=null && clip != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * The token is requested asynchronously and shown through showPushToken when it arrives.
     */
    private void bindPushToken(EditTextPreference pushTokenPreference) {
        PushTokenProvider pushTokenProvider = PushTokenProvider.HOLDER
            .getInstance(requireContext());

        pushTokenProvider.requestToken(pushToken -> showPushToken(pushTokenPreference, pushToken));
    }

    /**
     * A null token shows "-" as the summary and placeholder text in the edit field.
     */
    private static void showPushToken(EditTextPreference pushTokenPreference, String pushToken) {
        if (pushToken != null) {
            pushTokenPreference.setSummary(pushToken);
            pushTokenPreference.setText(pushToken);
        } else {
            pushTokenPreference.setSummary("-");
            pushTokenPreference.setText("No token available");
        }
    }

    // Account section
    // =============================================================================================
    @Override
    public void onChangeFinished(LogoutFragment logoutFragment, LogoutResult logoutResult) {
        // The LogoutFragment is removed before the refresh so updateAccountSection's tag lookup no
        // longer finds it and can clear the loading state.
        getChildFragmentManager().beginTransaction().remove(logoutFragment).commit();

        setLoading(true);

        // Refreshing makes the view model deliver the user again, which reaches
        // updateAccountSection through onChanged.
        viewModel.refresh();
    }

    /**
     * On a screen with the account category it toggles the account items; on a screen with only
     * the language filter it fills or hides that instead; on screens with neither it only updates
     * the loading state.
     */
    public void updateAccountSection(User user) {
        // Keep showing the loading state while the logout process is still running
        boolean isLogoutRunning = getChildFragmentManager().findFragmentByTag(LOGOUT) != null;
        // Normally clears the overlay; it stays while a LogoutFragment is present.
        setLoading(isLogoutRunning);

        final String accountSignInKey = getString(com.zendelix.navigation.R.string.preference_key_account_sign_in);

        PreferenceCategory accountCategory = (PreferenceCategory) getPreferenceScreen().findPreference(
            getString(com.zendelix.navigation.R.string.preference_key_account_category));

        ListPreference languageFilterPreference =
                (ListPreference) getPreferenceScreen().findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_language_filter));

        if (accountCategory != null) {
            if (user == null) {
                // Not logged in
                for (int i = 0; i < accountCategory.getPreferenceCount(); i++) {
                    Preference child = accountCategory.getPreference(i);
                    // Show only the sign in preference
                    child.setVisible(child.getKey().equals(accountSignInKey));
                }

                ButtonPreference signInPreference = (ButtonPreference) accountCategory.findPreference(getString(com.zendelix.navigation.R.string.preference_key_account_sign_in));
                // Not selectable, so only the item's button reacts to taps.
                signInPreference.setSelectable(false);
                signInPreference.setOnButtonClickListener(view -> onSignInClicked(view));
            } else {
                // Logged in
                for (int i = 0; i < accountCategory.getPreferenceCount(); i++) {
                    Preference child = accountCategory.getPreference(i);
                    // Hide the sign in preference
                    child.setVisible(!child.getKey().equals(accountSignInKey));
                }

                // Membership sub menu
                Preference membershipPreference = accountCategory.findPreference(getString(com.zendelix.navigation.R.string.preference_key_account_membership_screen));
                // Membership stays hidden unless pro upgrades are enabled, overriding the
                // visibility set by the loop above.
                membershipPreference.setVisible(PurchaseSettings.isProUpgradesEnabled(requireContext()));
                membershipPreference.setOnPreferenceClickListener(preference -> openMembership(preference));

                // Button preferences
                ButtonPreference signOutPreference = (ButtonPreference) accountCategory.findPreference(getString(com.zendelix.navigation.R.string.preference_key_account_sign_out));
                // Not selectable, so only the button reacts; it asks for confirmation before any
                // sign-out.
                signOutPreference.setSelectable(false);
                signOutPreference.setOnButtonClickListener(view -> confirmSignOut(view));

                // Sub menus
                Preference notificationsPreference = accountCategory.findPreference(getString(com.zendelix.navigation.R.string.preference_key_account_notifications));
                notificationsPreference.setOnPreferenceClickListener(preference -> openNotificationSettings(preference));

                // Privacy settings
                Preference privacySettingsPreference = accountCategory.findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_privacy_screen));
                privacySettingsPreference.setOnPreferenceClickListener(preference -> openPrivacySettings(preference));

                final Preference buddyBeaconPreference = accountCategory.findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_buddybeacon_screen));
                // Null when onCreatePreferences removed this item because buddy beacon is
                // disabled.
                if (buddyBeaconPreference != null) {
                    buddyBeaconPreference.setOnPreferenceClickListener(preference -> openBuddyBeacon(preference));
                }
            }
        } else if (languageFilterPreference != null) {
            // Language preference
            if (user != null) {
                // Uses the enum name, matching the entry values expected by
                // onLanguageFilterChanged; setValue does not call the change listener, so nothing
                // is written back to the view model.
                languageFilterPreference.setValue(user.getAccountSettings().getTranslationPreference().name());
                // getEntry returns the label for the value just set.
                languageFilterPreference.setSummary(languageFilterPreference.getEntry());
            } else {
                // Hide it for guest users
                MultilinePreferenceCategory category =
                        (MultilinePreferenceCategory) getPreferenceScreen()
                        .findPreference(getString(com.zendelix.navigation.R.string.preference_key_app_general_language_filter_category));
                // For users without an account the whole language filter category is hidden.
                category.setVisible(false);
            }
        }
    }

    // Sign in
    private void onSignInClicked(View view) {
        FragmentNavigatorHost fragment = (FragmentNavigatorHost) getCallbackFragment();
        if (fragment != null) {
            // Navigation goes through the parent host to the community destination, with false as
            // the second argument.
            NavigationHelper.navigateTo(fragment, false, "community");
        }
    }

    // Membership
    private boolean openMembership(Preference preference) {
        // Returning false leaves the click to the default handling after navigating.
        showFragmentContent(MembershipDestination.newInstance());
        return false;
    }

    // Sign out
    private void confirmSignOut(View view) {
        // Only a yes/no confirmation is handed to the parent host under the DIALOG tag; this
        // method itself signs no one out.
        showDialogFragment(ConfirmDialogs.builder()
            .message(getResources().getString(com.zendelix.navigation.R.string.alert_signout))
            .positiveButton(getString(com.zendelix.navigation.R.string.yes))
            .negativeButton(getString(com.zendelix.navigation.R.string.no))
            .build(), DIALOG);
    }

    // Notifications
    private boolean openNotificationSettings(Preference preference) {
        showFragmentContent(NotificationsModule.newInstance());
        // Returning true marks the click as handled.
        return true;
    }

    // Privacy
    private boolean openPrivacySettings(Preference preference) {
        showFragmentContent(PrivacyModule.newInstance(requireContext()));
        // Returning true marks the click as handled.
        return true;
    }

    // Buddy Beacon
    private boolean openBuddyBeacon(final Preference preference) {
        showFragmentContent(BuddyBeaconModule.newInstance());
        // Returning true marks the click as handled.
        return true;
    }
}
