/*
 * Decides whether in-app purchases and pro-account upgrades are offered, and syncs the stored
 * switches from the CMS project settings. Each flag needs its resource switch to be true plus
 * either activation in the app config or the stored preference. The stored preference defaults to
 * true until a sync writes it. A sync loads project settings asynchronously, but only when
 * purchases are enabled in resources, then writes both preferences and reports success through the
 * callback. The companion methods create a fresh instance for each static call.
 */
package com.zendelix.showcase.purchase

import android.content.Context
import android.content.SharedPreferences

import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.project.CmsProjectSettings
import com.zendelix.showcase.AppConfig
import com.zendelix.showcase.OAApplication

class PurchaseSettings(private val context: Context) {

    /**
     * Private file holding the two activation flags written by applyProjectSettings.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("purchase_settings", Context.MODE_PRIVATE)

    val isPurchasesEnabled: Boolean
        get() {
            val appConfig: AppConfig? = OAApplication.getAppConfig(context)
            // Example: with no app config and the preference never written, activated is true, so
            // the result follows the resource switch. After a sync stores false, the result is
            // true only if the app config activates purchases.
            val activated = (appConfig?.isPurchasesActivated() ?: false) || preferences.getBoolean(PREF_ACTIVATED, true)
            return activated && context.resources.getBoolean(R.bool.in_app_purchases__enabled)
        }

    val isProUpgradesEnabled: Boolean
        get() {
            val appConfig: AppConfig? = OAApplication.getAppConfig(context)
            // Same rule as isPurchasesEnabled, but using the pro-upgrade config method, preference
            // and resource switch.
            val activated = (appConfig?.isProAccountUpgradesActivated() ?: false) || preferences.getBoolean(PREF_PRO_ACTIVATED, true)
            return activated && context.resources.getBoolean(R.bool.in_app_purchases__enable_pro_account_upgrades)
        }

    /**
     * When resources disable purchases, the callback gets false at once with nothing fetched.
     * Otherwise it runs later with the outcome of the load.
     */
    fun syncPurchaseSettings(callback: ((Boolean) -> Unit)? = null) {
        if (context.resources.getBoolean(R.bool.in_app_purchases__enabled)) {
            val generalX = OAX(context)
            generalX.projectX().cmsProjectSettings()
                .async { projectSettings ->
                    applyProjectSettings(projectSettings, callback)
                }
        } else {
            callback?.invoke(false)
        }
    }

    /**
     * Null settings leave both stored flags unchanged and report false.
     */
    private fun applyProjectSettings(projectSettings: CmsProjectSettings?, callback: ((Boolean) -> Unit)?) {
        if (projectSettings != null) {
            val poIs = projectSettings.pointsOfSale
            // PREMIUM sets the purchases flag and PRO sets the pro-upgrade flag. A missing entry
            // stores false, which overrides the default of true.
            preferences.edit()
                .putBoolean(PREF_ACTIVATED, poIs.contains(CmsProjectSettings.PointOfSale.PREMIUM))
                .putBoolean(PREF_PRO_ACTIVATED, poIs.contains(CmsProjectSettings.PointOfSale.PRO))
                .apply()
            callback?.invoke(true)
        } else {
            callback?.invoke(false)
        }
    }

    companion object {
        private const val PREF_ACTIVATED = "purchases_activated"
        private const val PREF_PRO_ACTIVATED = "pro_account_upgrades_activated"

        @JvmStatic
        fun isPurchasesEnabled(context: Context): Boolean {
            return PurchaseSettings(context).isPurchasesEnabled
        }

        @JvmStatic
        fun isProUpgradesEnabled(context: Context): Boolean {
            return PurchaseSettings(context).isProUpgradesEnabled
        }
        
        /**
         * JvmOverloads adds a Java overload that takes no callback.
         */
        @JvmOverloads
        @JvmStatic
        fun syncPurchaseSettings(context: Context, callback: ((Boolean) -> Unit)? = null) {
            PurchaseSettings(context).syncPurchaseSettings(callback)
        }
    }
}
