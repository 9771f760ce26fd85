// Stand-in for the Kotlin standard library's internal platform-implementations holder (not public API):
// IMPLEMENTATION is the platform's ThrowableHandler, loaded by name as the library loads its JDK one,
// else the plain base handler.
package platform;

public final class Platform {
    public static final ThrowableHandler IMPLEMENTATION = load();

    private static ThrowableHandler load() {
        try {
            return (ThrowableHandler) Class.forName("app.error.SuppressionHandler").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return new ThrowableHandler();
        }
    }
}
