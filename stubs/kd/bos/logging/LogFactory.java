// Stand-in for the platform's log factory: one java.util.logging logger a name.
package kd.bos.logging;

public class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(String name) {
        return new Log(name);
    }

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
