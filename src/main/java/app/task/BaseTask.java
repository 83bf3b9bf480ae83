package app.task;

/**
 * A scheduled task: it names the replica it belongs to, tells whether only one of its kind may
 * exist, and gives the delay before it runs next (a negative value: not again).
 */
public abstract class BaseTask {
    private final String replicaAlias;
    private final boolean singleton;

    protected BaseTask(String replicaAlias, boolean isSingleton) {
        this.replicaAlias = replicaAlias;
        this.singleton = isSingleton;
    }

    public String getReplicaAlias() {
        return replicaAlias;
    }

    public boolean isSingleton() {
        return singleton;
    }

    public abstract long getTimeoutMillis();
}
