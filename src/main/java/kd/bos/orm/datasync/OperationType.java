package kd.bos.orm.datasync;

/**
 * The kind of change sent to the data-sync agent.
 */
public enum OperationType {
    UPDATE
}
