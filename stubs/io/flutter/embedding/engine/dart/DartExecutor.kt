// Stand-in for Flutter's Dart executor (a host program, not rebuilt): it only carries the messenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
