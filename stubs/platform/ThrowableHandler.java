// Stand-in for the Kotlin standard library's internal platform implementation class (not public API):
// the hook through which a suppressed exception is attached to another.
package platform;

public class ThrowableHandler {
    public void suppressWith(Throwable throwable, Throwable suppressed) {
        throwable.addSuppressed(suppressed);
    }
}
