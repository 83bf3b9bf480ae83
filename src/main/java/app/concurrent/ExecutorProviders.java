/*
 * Exposes one shared ExecutorProvider, held in a volatile field that starts as
 * DefaultExecutorProvider.
 */
package app.concurrent;

public final class ExecutorProviders {
    private static volatile ExecutorProvider provider = new DefaultExecutorProvider();

    public static ExecutorProvider getProvider() {
        return provider;
    }
}
