package com.zendelix.showcase.purchase

import android.content.Context
import androidx.annotation.StringRes
import de.alpstein.alpregio.Trentino.R

/** The subscriptions the app sells: their store id, their price format and the paid content they give. */
enum class ProductType(@StringRes private val sku: Int, @StringRes private val priceFormat: Int, private val product: PurchaseProduct?) {
    SUBSCRIPTION_PRO(R.string.purchase_sku_pro, R.string.purchase_price_per_year, PurchaseProduct.PRO),
    SUBSCRIPTION_PRO_PLUS(R.string.purchase_sku_pro_plus, R.string.purchase_price_per_year, PurchaseProduct.PRO_PLUS);

    /** The product's id in the store. */
    fun label(context: Context): String = context.getString(sku)

    /** The format of its price text, the store's price as its argument. */
    fun price(context: Context): String = context.getString(priceFormat)

    fun purchaseProduct(): PurchaseProduct? = product
}
