// Stand-in for the RuStore billing SDK's client, which no registry here serves. A billing service is
// not rebuilt: this store is reachable, lists a product for each id asked, and takes no payment
// (a purchase answers Cancelled, getPurchases lists nothing). Its state is plain so that a test,
// and only a test, can set it paid. Tasks answer at once.
package ru.rustore.sdk.billingclient

import android.content.Context
import android.content.Intent
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Product
import ru.rustore.sdk.billingclient.model.purchase.Purchase

class Task<T>(private val value: T) {
    fun addOnSuccessListener(listener: (T) -> Unit) = apply { listener(value) }
    fun addOnFailureListener(listener: (Throwable) -> Unit) = this
}

class RuStoreBillingClient {
    val products = Products()
    val purchases = Purchases()

    class Products {
        fun getProducts(productIds: List<String>) = Task(productIds.map { Product(it) })
    }

    class Purchases {
        fun purchaseProduct(productId: String) = Task(paymentResult)
        fun getPurchases() = Task(purchaseList.toList())
    }

    // Keeps the store's deep-link return, so a run can see that it arrived.
    fun onNewIntent(intent: Intent?) {
        lastIntent = intent
    }

    companion object {
        var paymentResult: PaymentResult = PaymentResult.Cancelled
        val purchaseList = mutableListOf<Purchase>()
        var lastIntent: Intent? = null
    }
}

object RuStoreBillingClientFactory {
    fun create(context: Context, consoleApplicationId: String, deeplinkScheme: String) = RuStoreBillingClient()
}
