// Stand-in for Google datatransport's TransportRuntime (not served here): its name is the transport's logger name.
package runtime;

public final class TransportRuntime {
}
