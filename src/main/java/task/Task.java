package task;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * The around-closure of a woven call: holds the call's arguments (its join point last) and runs the call's body.
 */
public abstract class Task extends AroundClosure {
    public final Object[] args;

    public Task(Object[] args) {
        super(args);
        // Kept for callers, since execute is given whatever array run receives.
        this.args = args;
    }

    /**
     * run() forwards here with the array its caller passes, which need not be this.args.
     */
    public abstract Object execute(Object[] args);

    @Override
    public Object run(Object[] args) {
        return execute(args);
    }

    /**
     * Gives this closure to the join point in the last argument and returns that join point.
     */
    public ProceedingJoinPoint link(int flags) {
        // Relies on the join point being the last element of args.
        return linkClosureAndJoinPoint(flags);
    }
}
