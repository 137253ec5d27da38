/*
 * STAND-IN for the app store's billing service (on a phone, the store app), which is not rebuilt.
 * It offers the products given to it at their prices and owns none of them: every product is
 * unpaid. A purchase sheet that the app opens stays pending until a test's own call completes it
 * (completePendingPurchase); only then does the store's account own the product.
 */
package com.zendelix.stubs;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendelix.showcase.purchase.BillingStore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StubBillingStore implements BillingStore {

    private final Map<String, String> prices;
    private final MutableLiveData<Set<String>> owned = new MutableLiveData<>(Collections.emptySet());
    private String pendingSku;
    private String pendingReplacedSku;

    /** A store that offers the products (store id to price text). */
    public StubBillingStore(Map<String, String> prices) {
        this.prices = prices;
    }

    /** Installs the store as the device's store. */
    public StubBillingStore install() {
        BillingStore.setInstalled(this);
        return this;
    }

    @Override
    public String price(String sku) {
        return prices.get(sku);
    }

    @Override
    public LiveData<Set<String>> getOwnedProducts() {
        return owned;
    }

    @Override
    public void launchBillingFlow(Activity activity, String sku, String replacedSku) {
        pendingSku = sku;
        pendingReplacedSku = replacedSku;
    }

    /** The product of the purchase sheet that is open, or null. */
    public String pendingPurchase() {
        return pendingSku;
    }

    /** The buyer confirms the open purchase sheet: the account owns the product (in place of the replaced one). */
    public void completePendingPurchase() {
        if (pendingSku == null) {
            throw new IllegalStateException("no purchase sheet is open");
        }
        Set<String> products = new HashSet<>(owned.getValue());
        products.remove(pendingReplacedSku);
        products.add(pendingSku);
        pendingSku = null;
        pendingReplacedSku = null;
        owned.setValue(Collections.unmodifiableSet(products));
    }
}
