/*
 * Tests LoginAspect's loginAdvice on a CallbackJob whose getResult gives the object under test. A
 * LoginModule answering false makes the advice return null. A LoginModule answering true, or any
 * other object, lets it return what call() gives.
 */
package magic.core.aspect;

import static org.junit.Assert.*;

import org.junit.Test;

import app.task.CallbackJob;
import app.task.Handle;
import magic.core.module.LoginModule;
import task.Task;

public class LoginAspectTest {
    private static Object advise(Object target) throws Throwable {
        return LoginAspect.aspectOf().loginAdvice(new CallbackJob() {
            @Override public void setCallback(Task callback) { }
            @Override public Object call() { return "ran"; }
            @Override public Handle getHandle() { return null; }
            @Override public Object getResult() { return target; }
            @Override public Object[] getResults() { return new Object[0]; }
        });
    }

    @Test
    public void onlyLoggedOutLoginModulesAreStopped() throws Throwable {
        assertNull(advise((LoginModule) () -> false));
        assertEquals("ran", advise((LoginModule) () -> true));
        assertEquals("ran", advise(new Object()));
    }
}
