// Stand-in for kotlinx-coroutines' package-private job state "Empty": a state that is active or not.
package util;

public final class BooleanHolder {
    public final boolean isActive;

    public BooleanHolder(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public String toString() {
        return "Empty{" + (isActive ? "Active" : "New") + "}";
    }
}
