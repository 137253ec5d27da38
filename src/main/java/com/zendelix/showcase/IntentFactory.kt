package com.zendelix.showcase

import android.content.Context
import android.content.Intent
import android.provider.Settings

/** Intents that open the app's screens. */
object IntentFactory {

    /** Opens the app on the given menu item ("search", ...). */
    @JvmStatic
    fun showMenuItem(context: Context, menuItem: String): Intent =
            Intent(context, MainActivity::class.java)
                    .putExtra("menu_item", menuItem)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    /** Opens the system's battery saver settings. */
    @JvmStatic
    fun createPowerSavingIntent(context: Context): Intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)

    /** Opens the app on the content [ooiId]. */
    @JvmStatic
    fun ooiDetailsIntent(context: Context, ooiId: String): Intent =
            Intent(context, MainActivity::class.java)
                    .putExtra("ooi_id", ooiId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
}
