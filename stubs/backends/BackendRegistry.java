// Stand-in for Google datatransport's BackendRegistry (not served here): the backend registered under a name, or null.
package backends;

public interface BackendRegistry {
    TransportBackend get(String backendName);
}
