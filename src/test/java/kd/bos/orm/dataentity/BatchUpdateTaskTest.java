/*
 * Drives BatchUpdateTaskContainer through BatchUpdateExample's helpers and checks the resulting
 * rows: how rows are grouped into tasks, when missing group-table rows are inserted and when not.
 * The data-sync tests collect each message logged on the DataSyncAgent logger into sent and
 * compare it with the expected UPDATE text. dts.tables and dts.entities are reset before each
 * test, and the handler is attached before and detached after each one. Each test creates its own
 * tables.
 */
package kd.bos.orm.dataentity;

import static kd.bos.orm.dataentity.BatchUpdateExample.column;
import static kd.bos.orm.dataentity.BatchUpdateExample.insert;
import static kd.bos.orm.dataentity.BatchUpdateExample.row;
import static kd.bos.orm.dataentity.BatchUpdateExample.rows;
import static kd.bos.orm.dataentity.BatchUpdateExample.run;
import static kd.bos.orm.dataentity.BatchUpdateExample.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataRelation;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.db.tx.TX;
import kd.bos.orm.dataentity.BatchUpdateExample.EntityType;
import kd.bos.orm.dataentity.BatchUpdateExample.Property;
import kd.bos.orm.dataentity.BatchUpdateExample.Row;
import kd.bos.orm.dataentity.BatchUpdateExample.Value;
import kd.bos.orm.datasync.agent.DataSyncAgent;

// Runs with orm.extable.relation and dts.account.enable on, as the pom sets them; the data-sync
// agent stand-in logs what it is sent.
class BatchUpdateTaskTest {
    /**
     * Logger.getLogger returns the same logger for the same name, so a handler added here sees
     * what is logged under the agent's class name.
     */
    static final Logger agentLog = Logger.getLogger(DataSyncAgent.class.getName());
    /**
     * A root entity type with no parent, so CRUDHelper.getTableLevel gives 1 for its tables.
     */
    static final EntityType BILL = new EntityType("bill", new Property("id", "fid"), null);
    /**
     * Child of BILL, so its tables get level 2 and BILL is the root.
     */
    static final EntityType ENTRY = new EntityType("entry", new Property("id", "fentryid"), BILL);

    /**
     * JUnit makes a new instance for each test by default, so this list starts empty every time.
     */
    final List<String> sent = new ArrayList<>();
    final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            sent.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };

    @BeforeEach
    void listen() {
        // Reset each time because nothingSentOutsideTransactionOrForUnsubscribedTable switches
        // dts.tables to t_sync_n.
        System.setProperty("dts.tables", "t_sync_e,t_sync_l");
        System.setProperty("dts.entities", "bill");
        agentLog.addHandler(handler);
    }

    @AfterEach
    void stop() {
        agentLog.removeHandler(handler);
    }

    @Test
    void containerGroupsRowsIntoTasksAndRepairsGroupTable() throws Exception {
        DbMetadataTable table = BatchUpdateExample.billTable("t_c");
        List<DbMetadataColumn> columns = table.getColumns();
        DbMetadataColumn fid = columns.get(0);
        DbMetadataColumn fname = columns.get(1);
        DbMetadataColumn fnote = columns.get(3);

        BatchUpdateTaskContainer container = new BatchUpdateTaskContainer(BatchUpdateExample.ROUTE);
        // Rows 1 and 2 share the dirty columns fname and fnote, so they share a batch; fnote's
        // group g sends its values to t_c_g.
        container.update(() -> table, row(fid, 1L, new Value(fname, "A"), new Value(fnote, "X")));
        container.update(() -> table, row(fid, 2L, new Value(fname, "B"), new Value(fnote, "Y")));
        // A second save row for key 2 with another column set, fage, forms a task of its own.
        container.update(() -> table, row(fid, 2L, new Value(columns.get(2), 21)));
        List<String> tables = new ArrayList<>();
        int submitted = 0;
        for (IDatabaseTask task : container.createTasks()) {
            // Every task created here is a BatchInsertTask, which the cast needs in order to read
            // the target table name.
            tables.add(((BatchInsertTask) task).tableName);
            submitted += task.execute();
        }
        // fname and fnote rows share a task on t_c and one on t_c_g; fage makes another on t_c.
        tables.sort(null);
        assertEquals(List.of("t_c", "t_c", "t_c_g"), tables);
        // 5 is 2 + 2 + 1: rows 1 and 2 in each of the shared tasks on t_c and t_c_g, and row 2
        // alone in the fage task.
        assertEquals(5, submitted);
        // Row 2 got B and 21 from two different tasks; row 3 keeps its seeded values.
        assertEquals(List.of("fid=1 fname=A fage=10", "fid=2 fname=B fage=21", "fid=3 fname=c fage=30"), rows("t_c"));
        // Row 2 was missing from the group table and is inserted with its primary key.
        assertEquals(List.of("fid=1 fnote=X", "fid=2 fnote=Y"), rows("t_c_g"));
    }

    @Test
    void groupRepairOfEntryTableAddsParentId() throws Exception {
        // Only t_e_g is created, since the one dirty column, fnote, is in group g.
        sql("CREATE TABLE t_e_g (fentryid BIGINT PRIMARY KEY, fid BIGINT, fnote VARCHAR(9))");
        DbMetadataTable table = new DbMetadataTable("t_e", ENTRY);
        DbMetadataColumn pk = column(table, "fentryid", Types.BIGINT, "");
        DbMetadataColumn fid = column(table, "fid", Types.BIGINT, "");
        DbMetadataColumn fnote = column(table, "fnote", Types.VARCHAR, "g");
        table.setPrimaryKey(pk);
        // fid is the column that receives the row's parent id from getParentOid.
        table.setParentRelation(new DbMetadataRelation(fid));

        run(table, new Row(List.of(new Value(fnote, "Y")), new Value(pk, 7L), new Value(fid, 100L), null));
        // t_e_g starts empty, so the update finds no row and entry 7 is inserted with its key and
        // its parent id 100.
        assertEquals(List.of("fentryid=7 fid=100 fnote=Y"), rows("t_e_g"));
    }

    @Test
    void noGroupRepairWhenPrimaryKeyIsUpdated() throws Exception {
        sql("CREATE TABLE t_k_g (fid BIGINT PRIMARY KEY, fnote VARCHAR(9))");
        DbMetadataTable table = new DbMetadataTable("t_k", BILL);
        DbMetadataColumn fid = column(table, "fid", Types.BIGINT, "");
        DbMetadataColumn fnote = column(table, "fnote", Types.VARCHAR, "g");
        table.setPrimaryKey(fid);

        // The second dirty value is a fid column in group g, so the update sets the group table's
        // own key; in that case no row is inserted.
        run(table, row(fid, 2L, new Value(fnote, "Y"), new Value(column(table, "fid", Types.BIGINT, "g"), 2L)));
        // t_k_g stays empty: no row is updated and none is inserted.
        assertEquals(List.of(), rows("t_k_g"));
    }

    // An entry table holding rows 1 and 2.
    static DbMetadataTable entryTable(String name) throws Exception {
        sql("CREATE TABLE " + name + " (fentryid BIGINT PRIMARY KEY, fqty INT)");
        DbMetadataTable table = new DbMetadataTable(name, ENTRY);
        // Key first, then fqty, so update below can read fqty at index 1.
        table.setPrimaryKey(column(table, "fentryid", Types.BIGINT, ""));
        column(table, "fqty", Types.INTEGER, "");
        insert(name, table.getColumns().toArray(new DbMetadataColumn[0]), new Object[] {1L, 0}, new Object[] {2L, 0});
        return table;
    }

    static void update(DbMetadataTable table, int qty) {
        DbMetadataColumn pk = table.getPrimaryKey();
        DbMetadataColumn fqty = table.getColumns().get(1);
        // Both rows dirty only fqty, so they go out as one batch of two.
        run(table, row(pk, 1L, new Value(fqty, qty)), row(pk, 2L, new Value(fqty, qty)));
    }

    @Test
    void updateInTransactionIsSentForRootEntity() throws Exception {
        // t_sync_e is listed in dts.tables, and ENTRY's root BILL is listed in dts.entities.
        DbMetadataTable table = entryTable("t_sync_e");
        TX.run(() -> update(table, 5));
        // One message for the batch: ids are the rows' keys in order, entityIds stays null for
        // this table and count is the two rows.
        assertEquals(List.of("send UPDATE on demo: table=t_sync_e,entity=bill,locale=false,columns=[fqty],ids=[1, 2],"
            + "entityIds=null,count=2"), sent);
        assertEquals(List.of("fentryid=1 fqty=5", "fentryid=2 fqty=5"), rows("t_sync_e"));
    }

    @Test
    void nothingSentOutsideTransactionOrForUnsubscribedTable() throws Exception {
        DbMetadataTable table = entryTable("t_sync_n");
        // In a transaction, but t_sync_n is not in dts.tables.
        TX.run(() -> update(table, 6));
        assertEquals(List.of("fentryid=1 fqty=6", "fentryid=2 fqty=6"), rows("t_sync_n"));
        System.setProperty("dts.tables", "t_sync_n");
        // Now subscribed, but called outside TX.run.
        update(table, 7);
        assertEquals(List.of("fentryid=1 fqty=7", "fentryid=2 fqty=7"), rows("t_sync_n"));
        // The rows changed both times, yet nothing was sent.
        assertEquals(List.of(), sent);
    }

    @Test
    void localeTableSendsLocaleColumnAndParentIds() throws Exception {
        sql("CREATE TABLE t_sync_l (fpkid BIGINT PRIMARY KEY, fentryid BIGINT, flocaleid VARCHAR(9), fname VARCHAR(9))");
        // entry_l is a child of ENTRY, which is a child of BILL, so the entity sent is bill.
        DbMetadataTable table = new DbMetadataTable("t_sync_l", new EntityType("entry_l", new Property("id", "fpkid"), ENTRY));
        DbMetadataColumn pk = column(table, "fpkid", Types.BIGINT, "");
        DbMetadataColumn parent = column(table, "fentryid", Types.BIGINT, "");
        DbMetadataColumn locale = column(table, "flocaleid", Types.VARCHAR, "");
        DbMetadataColumn fname = column(table, "fname", Types.VARCHAR, "");
        table.setPrimaryKey(pk);
        table.setParentRelation(new DbMetadataRelation(parent));
        // Marked as a locale table; each save row carries its locale value in getLocale.
        table.setLocale(true);

        TX.run(() -> run(table,
            new Row(List.of(new Value(fname, "A")), new Value(pk, 11L), new Value(parent, 1L), new Value(locale, "zh_CN")),
            new Row(List.of(new Value(fname, "B")), new Value(pk, 12L), new Value(parent, 2L), new Value(locale, "zh_CN"))));
        // The locale column flocaleid follows the dirty fname, ids are the keys 11 and 12,
        // entityIds are the parent ids 1 and 2, and entity is the root's number.
        assertEquals(List.of("send UPDATE on demo: table=t_sync_l,entity=bill,locale=true,columns=[fname,flocaleid],"
            + "ids=[11, 12],entityIds=[1, 2],count=2"), sent);
    }

    @Test
    void shardingHintOnlyForShardedTables() {
        // Under this setting only t_s is sharded.
        System.setProperty("xdb.sharding.tables", "t_s");
        // A null key column is enough here, since tryHint reads only each row's oid value.
        ISaveMetaRow[] rows = {row(null, 1L)};
        assertNotNull(ShardingHinter.tryHint("t_s", rows));
        // An unsharded table gives null before any id is collected.
        assertNull(ShardingHinter.tryHint("t_t", rows));
    }
}
