// Stand-in for Google datatransport's SynchronizationGuard (not served here): runs work as one unit.
package transaction;

public interface Transaction {
    Object run(Work work);

    interface Work {
        Object execute();
    }
}
