/*
 * Checks that MainActivity answers the Dart side's billing calls on "roth/billing" as expected.
 * Robolectric's setup() drives the activity through onCreate, so configureFlutterEngine has
 * registered the handler before any test body runs. call() plays one method on the engine's
 * messenger and returns the captured answer, and network() sets what the active network offers.
 * Store state sits in RuStoreBillingClient's companion object, shared by all tests, so unpaid()
 * resets it after each one.
 */
package com.zenratia.roth

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.net.Uri
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState

// Each job runs from MainActivity as Robolectric starts it; the Dart side's calls are played on its
// engine's messenger.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    private fun call(method: String): Any? {
        // Returned unchanged if the handler has not answered by the time invokeMethod returns;
        // Task listeners run at once, so store-backed answers arrive before then.
        var answer: Any? = "no answer"
        // getValue throws if nothing registered this channel name.
        activity.flutterEngine.dartExecutor.binaryMessenger.invokeMethod("roth/billing", method, object : MethodChannel.Result {
            override fun success(value: Any?) { answer = value }
            override fun notImplemented() { answer = "notImplemented" }
        })
        println("roth/billing $method -> $answer")
        return answer
    }

    /**
     * Each call replaces the active network's capabilities; a test that never calls it keeps the
     * default network, which purchase treats as offline.
     */
    private fun network(vararg capabilities: Int) {
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        capabilities.forEach { shadowOf(caps).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Without this reset, a Success payment or listed purchase from one test would change the
     * answers of the next.
     */
    @After
    fun unpaid() {
        RuStoreBillingClient.paymentResult = PaymentResult.Cancelled
        RuStoreBillingClient.purchaseList.clear()
    }

    @Test
    fun startRegistersTheChannel() {
        assertEquals(setOf("roth/billing"), activity.flutterEngine.dartExecutor.binaryMessenger.handlers.keys)
    }

    @Test
    fun availableAnswersOk() {
        assertEquals("ok", call("available"))
    }

    @Test
    fun purchaseNeedsAValidatedNetworkAndAPayment() {
        assertEquals("offline", call("purchase"))
        network(NET_CAPABILITY_INTERNET)
        // Internet alone is not enough; purchase also needs the validated capability.
        assertEquals("offline", call("purchase"))
        network(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED)
        // The default paymentResult is Cancelled, so a reachable store still reports "cancelled".
        assertEquals("cancelled", call("purchase"))
        RuStoreBillingClient.paymentResult = PaymentResult.Success
        assertEquals("ok", call("purchase"))
    }

    @Test
    fun restoreFindsOnlyAPaidPurchaseOfTheProduct() {
        assertEquals(false, call("restore"))
        RuStoreBillingClient.purchaseList += Purchase("other", PurchaseState.PAID)
        assertEquals(false, call("restore"))
        // A CONFIRMED purchase of the configured product already counts as restored, while "other"
        // at index 0 never does.
        RuStoreBillingClient.purchaseList += Purchase(BillingConfig.productId, PurchaseState.CONFIRMED)
        assertEquals(true, call("restore"))
        // Index 1 is the product's purchase, so this swaps its state to PAID.
        RuStoreBillingClient.purchaseList[1] = Purchase(BillingConfig.productId, PurchaseState.PAID)
        assertEquals(true, call("restore"))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", call("refund"))
    }

    @Test
    fun storeReturnReachesTheClient() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("roth-float-billing://paid"))
        // The manifest must route this scheme to MainActivity, or the store's return never reaches
        // onNewIntent.
        assertEquals(MainActivity::class.java.name, activity.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        call("available")
        controller.newIntent(link)
        // assertSame checks that the very Intent instance was handed through.
        assertSame(link, RuStoreBillingClient.lastIntent)
    }
}
