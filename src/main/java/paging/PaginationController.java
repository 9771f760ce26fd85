package paging;

/**
 * A child of a refresh layout that pages its content and knows whether it can scroll up.
 */
public interface PaginationController {
    boolean canScrollUp();

    /**
     * The listener comes from the refresh layout, as PageChangeListener's comment says.
     */
    void setPageChangeListener(PageChangeListener listener);

    void setLoading(boolean loading);
}
