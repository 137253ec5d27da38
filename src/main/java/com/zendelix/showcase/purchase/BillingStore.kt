package com.zendelix.showcase.purchase

import android.app.Activity
import androidx.lifecycle.LiveData

/**
 * The app store's billing service, which offers the subscriptions and sells them (on a phone, the
 * store app). The app holds none of its own: where no store is installed nothing can be bought.
 */
interface BillingStore {

    /** The store's price of the product, or null while the store does not offer it. */
    fun price(sku: String): String?

    /** The products that the store's account owns; its observers hear of each purchase. */
    val ownedProducts: LiveData<Set<String>>

    /** Opens the store's purchase sheet; [replacedSku] is the subscription the new one replaces. */
    fun launchBillingFlow(activity: Activity, sku: String, replacedSku: String?)

    companion object {
        /** The store of this device, or null where there is none. */
        @JvmStatic
        var installed: BillingStore? = null
    }
}
