package com.zendelix.showcase.purchase

import android.app.Activity
import androidx.lifecycle.LiveData

/** Sells the app's products through the store: what each costs and whether it can be bought now. */
interface BillingManager {

    enum class ProductAvailability {
        /** The store does not offer the product at the moment. */
        CURRENTLY_NOT_AVAILABLE,
        /** The device has no store that sells it. */
        NOT_SUPPORTED,
        /** It can be bought once a user is signed in. */
        USER_NOT_LOGGED_IN,
        AVAILABLE,
        /** The store's account owns it already. */
        PURCHASED
    }

    /** The availability of a product and the price text to show for it. */
    class ProductState(val availability: ProductAvailability?, val label: CharSequence?)

    /** The state of the product [label] (its store id), its price shown in the [price] format. */
    fun observeProductState(label: String, price: String): LiveData<ProductState?>

    fun launchPurchase(activity: Activity, label: String, price: String, productId: String)

    /** Buys [newLabel] in place of the subscription [oldLabel]. */
    fun launchUpgrade(activity: Activity, newLabel: String, oldLabel: String, price: String, productId: String)
}
