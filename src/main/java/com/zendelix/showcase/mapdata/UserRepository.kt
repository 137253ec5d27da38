/*
 * Builds the signed-in user from the active session's name and the store's owned products. It
 * serves that user through a LiveData that, while observed, reloads on local login and logout
 * broadcasts and on each change of owned products. Each call to currentUser returns a new LiveData
 * of this kind, bound to the application context.
 */
package com.zendelix.showcase.mapdata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.Subscription
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.purchase.BillingStore
import com.zendelix.showcase.purchase.ProductType
import de.alpstein.alpregio.Trentino.R

/**
 * The signed-in community user, or null while no one is signed in. The membership is made of the
 * subscriptions that the device's store account owns; the user is read again on each sign-in,
 * sign-out and purchase.
 */
object UserRepository {

    @JvmStatic
    fun userLiveData(fragment: Fragment): LiveData<User?> = currentUser(fragment.requireContext())

    @JvmStatic
    fun currentUser(context: Context): LiveData<User?> = CurrentUserLiveData(context.applicationContext)

    private fun load(context: Context): User? {
        val name = OAX(context).communityX().user().activeSession?.username ?: return null
        val owned = BillingStore.installed?.ownedProducts?.value.orEmpty()
        // A product type counts as bought when the owned set holds its label.
        val bought = ProductType.values().filter { owned.contains(it.label(context)) }
        // Bought types without a purchase product add no subscription.
        val subscriptions = bought.mapNotNull { type ->
            type.purchaseProduct()?.let {
                Subscription(it.id, Subscription.Status.ACTIVE, Subscription.Platform.GOOGLE_PLAY_BILLING,
                    context.getString(R.string.app__project_id), context.getString(R.string.app_name))
            }
        }
        // Pro Plus wins when both subscriptions are owned; owning neither gives no level and no
        // title.
        val level = when {
            ProductType.SUBSCRIPTION_PRO_PLUS in bought -> Membership.LEVEL_PRO_PLUS
            ProductType.SUBSCRIPTION_PRO in bought -> Membership.LEVEL_PRO
            else -> Membership.LEVEL_NONE
        }
        val title = when (level) {
            Membership.LEVEL_PRO_PLUS -> context.getString(R.string.membership_pro_plus)
            Membership.LEVEL_PRO -> context.getString(R.string.membership_pro)
            else -> null
        }
        // The session's user name serves as both the id and the title.
        return User(name, name, Membership(level, title, subscriptions))
    }

    private class CurrentUserLiveData(private val context: Context) : LiveData<User?>() {

        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = update()
        }
        private val purchases = Observer<Set<String>> { update() }
        private val store = BillingStore.installed

        /**
         * The flag is needed because the first result can equal the initial null value. With no
         * one signed in, both ids and both levels are null, so without it nothing would ever be
         * published.
         */
        private var loaded = false

        /** Reads the user again; only a change of user or membership is handed on. */
        fun update() {
            val user = load(context)
            // A change only in the title or the subscription list, at the same level, is not
            // passed on.
            if (!loaded || user?.id != value?.id || user?.membership?.level != value?.membership?.level) {
                loaded = true
                value = user
            }
        }

        override fun onActive() {
            val filter = IntentFilter("com.zendelix.sdk.UserDidLogin").apply { addAction("com.zendelix.sdk.UserDidLogout") }
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
            // The store is read once, when this LiveData is made; if none was installed then,
            // purchases are not watched.
            store?.ownedProducts?.observeForever(purchases)
            // Reading at once on activation catches changes missed while inactive.
            update()
        }

        override fun onInactive() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
            store?.ownedProducts?.removeObserver(purchases)
        }
    }
}
