// Stand-in for the data-sync service, which is not rebuilt: the system properties dts.tables and
// dts.entities (comma lists) name what is subscribed, and what it is sent is only logged.
package kd.bos.orm.datasync.agent;

import java.util.Arrays;

import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.OperationType;

public class DataSyncAgent {
    private static final Log log = LogFactory.getLog(DataSyncAgent.class);
    private static final DataSyncAgent instance = new DataSyncAgent();

    public static DataSyncAgent get() {
        return instance;
    }

    public static boolean checkTable(String tableName) {
        return isListed("dts.tables", tableName);
    }

    public static boolean checkEntity(String entityNumber) {
        return isListed("dts.entities", entityNumber);
    }

    private static boolean isListed(String key, String name) {
        return Arrays.asList(System.getProperty(key, "").split(",")).contains(name);
    }

    public void send(DBRoute route, OperationType type, Object value) {
        log.info("send " + type + " on " + route + ": " + value);
    }
}
