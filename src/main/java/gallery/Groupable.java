/*
 * Lets items expose an identifier and tell groups apart from single entries.
 */
package gallery;

public
interface Groupable {
    Object getId();

    boolean isGroup();
}
