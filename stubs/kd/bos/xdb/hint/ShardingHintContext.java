// Stand-in for the sharding layer, which is not rebuilt: the system property xdb.sharding.tables
// (a comma list, none by default) names the sharded tables, and a hint only marks its thread.
package kd.bos.xdb.hint;

import java.util.Arrays;

public class ShardingHintContext {
    private static final ThreadLocal<ShardingHintContext> current = new ThreadLocal<>();

    private String tableName;
    private Object[] ids;

    public ShardingHintContext(String tableName, Object[] ids) {
        this.tableName = tableName;
        this.ids = ids;
    }

    public static boolean isSharded(String tableName) {
        return Arrays.asList(System.getProperty("xdb.sharding.tables", "").split(",")).contains(tableName);
    }

    public void set() {
        current.set(this);
    }

    public void close() {
        current.remove();
    }
}
