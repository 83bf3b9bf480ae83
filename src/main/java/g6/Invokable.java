package g6;

/**
 * A piece of work with no arguments and no result, run by CallbackTask.
 */
public interface Invokable {
    void invoke();
}
