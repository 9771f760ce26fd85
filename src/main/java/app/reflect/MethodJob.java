/*
 * A handle that also exposes the reflected Method it is tied to.
 */
package app.reflect;

import java.lang.reflect.Method;

import app.task.Handle;

public interface MethodJob extends Handle {

    Method getMethod();

}
