package exceptions;

import io.reactivex.exceptions.Exceptions;

/**
 * Rethrows errors no code should catch (VirtualMachineError, ThreadDeath, LinkageError); returns on any other.
 */
public final class ErrorReporter {
    public static void throwIfFatal(Throwable error) {
        // Call first in catch-all handlers so fatal errors are not swallowed.
        Exceptions.throwIfFatal(error);
    }
}
