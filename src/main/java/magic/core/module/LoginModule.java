package magic.core.module;

/**
 * A target whose calls LoginAspect lets through only while the user is logged in.
 */
public interface LoginModule {
    /**
     * True means logged in; only then do the calls named above go through.
     */
    boolean checkLogin();
}
