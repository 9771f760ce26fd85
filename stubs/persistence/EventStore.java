// Stand-in for Google datatransport's EventStore (not served here): keeps an event for a backend until it is sent.
package persistence;

import runtime.TransportContext;
import runtime.TransportJob;

public interface EventStore {
    Object persist(TransportJob job, TransportContext event);
}
