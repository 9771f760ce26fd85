package paging;

/**
 * Handed by a refresh layout to its paging child; it has nothing to be told yet.
 */
public interface PageChangeListener {
}
