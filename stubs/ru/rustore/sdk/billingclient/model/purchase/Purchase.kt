// Stand-in for the RuStore billing SDK's models (a billing service, not rebuilt): the fields the
// project reads.
package ru.rustore.sdk.billingclient.model.purchase

sealed interface PaymentResult {
    object Success : PaymentResult
    object Cancelled : PaymentResult
    object Failure : PaymentResult
}

sealed interface PurchaseAvailabilityResult {
    object Available : PurchaseAvailabilityResult
    object Unavailable : PurchaseAvailabilityResult
}

enum class PurchaseState { CONFIRMED, PAID }

class Product(val productId: String)

class Purchase(val productId: String, val purchaseState: PurchaseState)
