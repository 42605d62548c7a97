package com.zenratia.roth

import android.content.Intent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

// Flutter's host activity: registers the billing channel on its engine and hands the store's
// deep-link return on to RuStoreBilling.
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        RuStoreBilling.register(application, flutterEngine.dartExecutor.binaryMessenger)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        RuStoreBilling.onNewIntent(intent)
    }
}
