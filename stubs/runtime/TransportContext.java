// Stand-in for Google datatransport's EventInternal (not served here): the event, as the bytes it carries.
package runtime;

public interface TransportContext {
    byte[] payload();
}
