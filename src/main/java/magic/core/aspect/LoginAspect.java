/*
 * Wraps a CallbackJob so that when its result is a LoginModule whose login check fails, the job is
 * not called and null is returned; any other case returns the job's call result. One instance is
 * made during class initialization and handed out by aspectOf.
 */
package magic.core.aspect;

import magic.core.module.LoginModule;

import org.aspectj.lang.NoAspectBoundException;

import app.task.CallbackJob;

public class LoginAspect {
    public static LoginAspect ajc$perSingletonInstance;
    private static Throwable ajc$initFailureCause;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            // Kept so aspectOf can attach the cause to the exception it throws.
            ajc$initFailureCause = e;
        }
    }

    private LoginAspect() {}

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new LoginAspect();
    }

    public static LoginAspect aspectOf() {
        LoginAspect aspect = ajc$perSingletonInstance;
        if (aspect == null) {
            // Reached only when creating the instance failed during class initialization.
            throw new NoAspectBoundException("magic.core.aspect.LoginAspect", ajc$initFailureCause);
        }
        return aspect;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    public Object loginAdvice(CallbackJob job) throws Throwable {
        Object result = job.getResult();
        if (result instanceof LoginModule) {
            boolean isLogin = ((LoginModule) result).checkLogin();
            if (!isLogin) return null;
        }
        return job.call();
    }

    public void method() {}
}
