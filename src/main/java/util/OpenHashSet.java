/*
 * Stores non-null objects directly in a power-of-two array, finding each slot by a mixed hash and
 * linear probing. keys and mask are public so an owner can search the slots itself and pass a
 * found position to removeEntry. removeEntry shifts later entries back so that every probe chain
 * stays unbroken. add doubles the table through rehash once size reaches three quarters of the
 * capacity.
 */
package util;

/**
 * Open-addressing hash set with linear probing; its owner may probe the key table itself.
 */
public final class OpenHashSet {
    private static final int INT_PHI = 0x9E3779B9;
    private static final float LOAD_FACTOR = 0.75f;

    public Object[] keys = new Object[16];
    /**
     * This is always keys.length - 1, so "& mask" both wraps an index and reduces a hash.
     */
    public int mask = 15;
    int size;
    /**
     * This is capacity × 0.75, which is 12 for the starting 16 slots.
     */
    int maxSize = 12;

    public boolean add(Object value) {
        Object[] a = keys;
        int m = mask;
        // A null value throws here, at hashCode.
        int pos = mix(value.hashCode()) & m;
        Object curr = a[pos];
        while (curr != null) {
            if (curr.equals(value)) {
                return false;
            }
            pos = (pos + 1) & m;
            curr = a[pos];
        }
        a[pos] = value;
        // For example, the 12th distinct add makes size 12, which reaches maxSize 12, so the table
        // grows to 32 slots with a new maxSize of 24.
        if (++size >= maxSize) {
            rehash();
        }
        return true;
    }

    /**
     * Empties slot pos and moves later entries of its probe chain back, so they stay reachable.
     */
    public boolean removeEntry(int pos, Object[] a, int m) {
        // Precondition: slot pos holds an entry. size is decremented without any check.
        size--;
        int last;
        int slot;
        Object curr;
        for (;;) {
            last = pos;
            pos = (pos + 1) & m;
            for (;;) {
                curr = a[pos];
                if (curr == null) {
                    a[last] = null;
                    return true;
                }
                slot = mix(curr.hashCode()) & m;
                // Breaks when the entry's home slot lies cyclically outside (last, pos], which
                // means it can legally move into last. For example, with last=3 and pos=5, an
                // entry whose home is 4 must stay, and one whose home is 3 moves to 3.
                if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                    break;
                }
                pos = (pos + 1) & m;
            }
            a[last] = curr;
        }
    }

    void rehash() {
        Object[] a = keys;
        // Keys are already distinct, so they are placed without equals checks, and size is
        // unchanged.
        int capacity = a.length << 1;
        int m = capacity - 1;
        Object[] b = new Object[capacity];
        for (Object key : a) {
            if (key != null) {
                int pos = mix(key.hashCode()) & m;
                while (b[pos] != null) {
                    pos = (pos + 1) & m;
                }
                b[pos] = key;
            }
        }
        mask = m;
        maxSize = (int) (capacity * LOAD_FACTOR);
        keys = b;
    }

    public static int mix(int x) {
        // The multiply spreads the hash, and the xor folds the high half into the low bits that
        // the mask keeps.
        int h = x * INT_PHI;
        return h ^ (h >>> 16);
    }
}
