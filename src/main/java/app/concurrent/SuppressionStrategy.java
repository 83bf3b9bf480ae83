/*
 * Base type for ways of attaching a suppressed throwable to its parent.
 */
package app.concurrent;

abstract class SuppressionStrategy {
    public abstract void addSuppressed(Throwable exception, Throwable suppressed);
}
