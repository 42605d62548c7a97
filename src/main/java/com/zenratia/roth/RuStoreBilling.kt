/*
 * Answers Flutter requests for one configured product by calling the RuStore billing client and
 * replying to Dart with a status string or, for restore, a boolean. The client is created on the
 * first request that needs it and cached in the object, so later requests reuse it. Every branch
 * of the handler replies once, either directly or from one of the listeners attached to an SDK
 * task. The activity has to pass its onNewIntent calls to this object so the SDK can finish the
 * return from payment.
 */
package com.zenratia.roth

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.utils.pub.checkPurchasesAvailability

/**
 * Нативный мост платёжки рустор (kotlin API клиент). Регистрирует
 * канал roth/billing: available | purchase | restore.
 *
 * Клиент создаётся лениво; ошибка инициализации логируется и даёт
 * «unavailable», а не падение приложения. Активность должна передавать
 * свой onNewIntent(intent) сюда, чтобы SDK обработал возврат после оплаты
 * по deep-link-схеме из BillingConfig.
 */
object RuStoreBilling {
    private const val TAG = "RothBilling"
    /**
     * Stays null until ensure succeeds. A failed or skipped creation leaves it null, so the next
     * request tries again.
     */
    private var client: RuStoreBillingClient? = null

    private fun ensure(app: Application): RuStoreBillingClient? {
        // Параметры живут в BillingConfig (единый источник правды).
        // consoleApplicationId вида applicationId из RuStore Console
        // ("Приложение → Публикация"). Если пусто — billing выключен.
        val consoleAppId = BillingConfig.consoleApplicationId
        val scheme = BillingConfig.deeplinkScheme
        // The cache is checked before the blank-id check, so an existing client is returned
        // without looking at the config again.
        client?.let { return it }
        // A blank id turns billing off. Callers then reply "unavailable", or false for restore.
        if (consoleAppId.isBlank()) return null
        return try {
            // The client is stored before it is returned, so onNewIntent can reach it.
            RuStoreBillingClientFactory.create(app, consoleAppId, scheme).also { client = it }
        } catch (t: Throwable) {
            // Any throwable from creation becomes a null client, which callers report as
            // unavailable instead of crashing.
            Log.w(TAG, "billing init failed: ${t.message}")
            null
        }
    }

    // Активность зовёт это из onNewIntent, чтобы SDK доработал поток
    // возвращения платежа. Безопасно, если инициализация пропущена.
    fun onNewIntent(intent: Intent) {
        // Does nothing while no client exists.
        try { client?.onNewIntent(intent) } catch (_: Throwable) { /* ошибки SDK намеренно игнорируются */ }
    }

    // Нет сетевого соединения => честный «офлайн».
    private fun online(app: Application): Boolean {
        return try {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            // Both capabilities are needed. A network that reports INTERNET but has not passed
            // validation counts as offline.
            caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (_: Throwable) {
            // If the lookup throws, the device is assumed online and the request goes on to the
            // SDK.
            true
        }
    }

    fun register(app: Application, messenger: BinaryMessenger) {
        // The channel name must match the one used on the Dart side.
        val ch = MethodChannel(messenger, "roth/billing")
        ch.setMethodCallHandler { call, result ->
            when (call.method) {
                "available" -> {
                    val c = ensure(app)
                    if (c == null) {
                        result.success("unavailable")
                    } else {
                        // Availability is checked through the static SDK call, so the client only
                        // decides whether the check runs at all.
                        RuStoreBillingClient.checkPurchasesAvailability()
                            .addOnSuccessListener { avail ->
                                result.success(if (avail is PurchaseAvailabilityResult.Available) "ok" else "unavailable")
                            }
                            .addOnFailureListener { result.success("unavailable") }
                    }
                }
                "purchase" -> {
                    val c = ensure(app)
                    // ensure runs first and may create the client even when offline. The offline
                    // reply wins over "unavailable".
                    if (!online(app)) {
                        // Нет интернета — честный «офлайн».
                        result.success("offline")
                    } else if (c == null) {
                        result.success("unavailable")
                    } else {
                        // The product list is fetched first so that an unknown product id is
                        // reported before any payment starts.
                        c.products.getProducts(listOf(BillingConfig.productId))
                            .addOnSuccessListener { products ->
                                val product = products.find { it.productId == BillingConfig.productId }
                                // A missing product is reported as "unavailable", not as
                                // "failure".
                                if (product == null) { Log.w(TAG, "product ${BillingConfig.productId} not found"); result.success("unavailable"); return@addOnSuccessListener }
                                // Success maps to "ok" and Cancelled maps to "cancelled". Any
                                // other PaymentResult, or a task failure, maps to "failure".
                                c.purchases.purchaseProduct(BillingConfig.productId)
                                    .addOnSuccessListener { r ->
                                        result.success(
                                            when (r) {
                                                is PaymentResult.Success -> "ok"
                                                is PaymentResult.Cancelled -> "cancelled"
                                                else -> "failure"
                                            }
                                        )
                                    }
                                    .addOnFailureListener { t -> Log.w(TAG, "purchase failed: ${t.message}"); result.success("failure") }
                            }
                            .addOnFailureListener { t -> Log.w(TAG, "products failed: ${t.message}"); result.success("unavailable") }
                    }
                }
                "restore" -> {
                    val c = ensure(app)
                    // Restore replies with a boolean rather than a status string.
                    if (c == null) { result.success(false) }
                    else c.purchases.getPurchases()
                        .addOnSuccessListener { ps ->
                            result.success(ps.any { it.productId == BillingConfig.productId && (it.purchaseState == PurchaseState.CONFIRMED || it.purchaseState == PurchaseState.PAID) })
                        }
                        .addOnFailureListener { result.success(false) }
                }
                else -> result.notImplemented()
            }
        }
    }
}
