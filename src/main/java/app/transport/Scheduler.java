/*
 * Contract for scheduling a transport job on a context, reporting the outcome through a callback.
 */
package app.transport;

import runtime.TransportContext;
import runtime.TransportJob;

import transportcallback.ResultCallback;

public interface Scheduler {
    void schedule(TransportJob transportJob, TransportContext selectedBackend, ResultCallback resultCallback);
}
