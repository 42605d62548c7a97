// Stand-in for Flutter's engine (a host program, not rebuilt): it only carries the Dart executor.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
