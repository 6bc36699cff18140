package kd.bos.orm.dataentity;

/**
 * One database statement batch of a save. Tasks with a lower level run first.
 */
public interface IDatabaseTask {
    int execute();

    int getLevel();
}
