package app.error

import platform.ThrowableHandler

class SuppressionHandler : ThrowableHandler() {
    override fun suppressWith(throwable: Throwable, suppressed: Throwable) {
        // Passing the same throwable as both arguments throws IllegalArgumentException.
        throwable.addSuppressed(suppressed)
    }
}
