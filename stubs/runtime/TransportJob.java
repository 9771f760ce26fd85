// Stand-in for Google datatransport's TransportContext (not served here): names the backend an event goes to.
package runtime;

public interface TransportJob {
    String backendName();
}
