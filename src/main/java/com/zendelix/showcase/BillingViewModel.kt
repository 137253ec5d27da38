/*
 * Implements BillingManager for the activity on top of the installed BillingStore, if there is
 * one. observeProductState merges the current user and the store's owned products into one
 * LiveData. That LiveData recomputes the product's state whenever either source changes. The
 * launch methods open the store's purchase flow, and an upgrade also names the product it
 * replaces.
 */
package com.zendelix.showcase

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.mapdata.UserRepository
import com.zendelix.showcase.purchase.BillingManager
import com.zendelix.showcase.purchase.BillingManager.ProductAvailability
import com.zendelix.showcase.purchase.BillingManager.ProductState
import com.zendelix.showcase.purchase.BillingStore

/**
 * The activity's billing: the state of each product from the device's store and the signed-in
 * user, and the store's purchase sheet for a product.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application), BillingManager {

    private val store: BillingStore? = BillingStore.installed

    override fun observeProductState(label: String, price: String): LiveData<ProductState?> {
        val user = UserRepository.currentUser(getApplication())
        val state = MediatorLiveData<ProductState?>()
        val update = { state.value = productState(label, price, user.value) }
        // Both sources feed the same update. The direct call below gives the LiveData a value
        // before either source emits.
        state.addSource(user) { update() }
        store?.let { state.addSource(it.ownedProducts) { update() } }
        update()
        return state
    }

    private fun productState(label: String, price: String, user: User?): ProductState {
        // The checks run in order: no store gives NOT_SUPPORTED, and no store price for the label
        // gives CURRENTLY_NOT_AVAILABLE. After that, ownership is checked before sign-in, so an
        // owned product shows PURCHASED even when no user is signed in.
        val store = store ?: return ProductState(ProductAvailability.NOT_SUPPORTED, null)
        val storePrice = store.price(label) ?: return ProductState(ProductAvailability.CURRENTLY_NOT_AVAILABLE, null)
        val availability = when {
            store.ownedProducts.value.orEmpty().contains(label) -> ProductAvailability.PURCHASED
            user == null -> ProductAvailability.USER_NOT_LOGGED_IN
            else -> ProductAvailability.AVAILABLE
        }
        // price is a format pattern, so "Buy for %s" with the store price "2.99" gives "Buy for
        // 2.99".
        return ProductState(availability, String.format(price, storePrice))
    }

    override fun launchPurchase(activity: Activity, label: String, price: String, productId: String) {
        // Without a store, nothing happens.
        store?.launchBillingFlow(activity, label, null)
    }

    override fun launchUpgrade(activity: Activity, newLabel: String, oldLabel: String, price: String, productId: String) {
        store?.launchBillingFlow(activity, newLabel, oldLabel)
    }
}
