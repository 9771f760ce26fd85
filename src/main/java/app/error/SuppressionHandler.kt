package app.error

import platform.ThrowableHandler

class SuppressionHandler : ThrowableHandler() {
    override fun suppressWith(throwable: Throwable, suppressed: Throwable) {
        // Kotlin's addSuppressed ignores the same throwable passed as both arguments.
        throwable.addSuppressed(suppressed)
    }
}
