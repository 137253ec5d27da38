/*
 * Lists the purchasable products, each with its string identifier.
 */
package com.zendelix.showcase.purchase

enum class PurchaseProduct(val id: String) {
    PRO("2016"),
    PRO_PLUS("2017"),
    AV_TOPO("23771137");
}
