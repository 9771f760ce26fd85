/*
 * Supports 1-based mode values: zero is rejected with a NullPointerException, and decrement turns
 * mode 1 into case 0 for the switch in ParamInterceptor.
 */
package app.net;

/**
 * 以 1 开始的模式值的辅助方法
 */
public final class ArrayUtil {

    public static final int[] VALUES = {1, 2, 3, 4, 5, 6};

    public static void requireNonZero(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
    }

    public static boolean isEqual(int first, int second) {
        if (first == 0) {
            throw new NullPointerException();
        }
        return first == second;
    }

    public static int decrement(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    /**
     * copyOf(3) returns {1, 2, 3}; an i above 6 throws ArrayIndexOutOfBoundsException and a
     * negative i throws NegativeArraySizeException.
     */
    public static int[] copyOf(int i) {
        final int[] result = new int[i];
        System.arraycopy(VALUES, 0, result, 0, i);
        return result;
    }
}
