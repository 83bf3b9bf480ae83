/*
 * Attaches suppressed throwables directly through Throwable.addSuppressed, with no side table.
 */
package app.concurrent;

final class DirectSuppressionStrategy extends SuppressionStrategy {
    @Override
    public final void addSuppressed(Throwable parent, Throwable suppressed) {
        parent.addSuppressed(suppressed);
    }
}
