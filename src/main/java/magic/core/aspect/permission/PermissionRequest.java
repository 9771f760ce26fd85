package magic.core.aspect.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that runs only once the permissions in value() are granted; PermissionsAspect
 * reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionRequest {

    String[] value();

    /**
     * Required, having no default, so every annotated method must give its own code.
     */
    int requestCode();

    boolean explain() default false;
}
