// Stand-in for Google datatransport's TransportBackend (not served here): adds what the backend needs to an event.
package backends;

import runtime.TransportContext;

public interface TransportBackend {
    TransportContext decorate(TransportContext event);
}
