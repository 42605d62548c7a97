// Stand-in for Flutter's platform channels (io.flutter.plugin.common); Flutter is a host program
// that no registry here serves. Only what the project calls: the messenger keeps each channel's
// handler, and invokeMethod plays the Dart side's call.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

    fun invokeMethod(channel: String, method: String, result: MethodChannel.Result) =
        handlers.getValue(channel).onMethodCall(MethodCall(method), result)
}

class MethodCall(val method: String)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(value: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }
}
