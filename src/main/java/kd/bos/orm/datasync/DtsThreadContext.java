package kd.bos.orm.datasync;

/**
 * The thread's data-sync context while a batch runs in a transaction.
 */
public class DtsThreadContext {
    private static final ThreadLocal<DtsThreadContext> current = new ThreadLocal<>();

    private DtsThreadContext() {
    }

    public static DtsThreadContext create() {
        DtsThreadContext context = new DtsThreadContext();
        current.set(context);
        return context;
    }

    public void close() {
        current.remove();
    }
}
