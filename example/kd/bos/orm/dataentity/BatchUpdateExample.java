/*
 * Runs the ORM's batch update path end to end against the database behind DB.connect. billTable
 * creates a main table and its group table, describes them with DbMetadataTable metadata and seeds
 * them through BatchInsertTask. run hands save rows to a BatchUpdateTaskContainer and executes the
 * tasks it creates, and rows reads a table back as text. The records implement the ORM's input
 * interfaces so save rows can be built inline, and BatchUpdateTaskTest reuses these static
 * helpers. main sets its configuration first, then updates outside and inside a transaction, then
 * queries ORMHint.
 */
package kd.bos.orm.dataentity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.orm.ORMHint;

/**
 * Saves rows of table t_demo and its group table t_demo_g as the ORM's save code would, then
 * shows a data-synced update and the join hints.
 */
public class BatchUpdateExample {
    /**
     * Every helper, container and task in this example and in BatchUpdateTaskTest runs on this one
     * route.
     */
    static final DBRoute ROUTE = new DBRoute("demo");

    /**
     * Each record component is named like the interface getter, so the generated accessor
     * implements that method and none of the four records needs a body.
     */
    record Value(DbMetadataColumn getColumn, Object getValue) implements IColumnValuePair {
    }

    record Row(List<IColumnValuePair> getDirtyValues, IColumnValuePair getOid, IColumnValuePair getParentOid,
        IColumnValuePair getLocale) implements ISaveMetaRow {
    }

    record Property(String getName, String getAlias) implements ISimpleProperty {
    }

    record EntityType(String getName, ISimpleProperty getPrimaryKey, IDataEntityType getParent)
        implements IDataEntityType {
    }

    /**
     * Callers add columns in the same order in which they later read them back by position from
     * table.getColumns().
     */
    static DbMetadataColumn column(DbMetadataTable table, String name, int dbType, String group) {
        return table.addColumn(new DbMetadataColumn(name, dbType, group));
    }

    /**
     * The statements run in order on one connection and statement, both closed on exit; a failing
     * statement throws and the rest are not run.
     */
    static void sql(String... statements) throws Exception {
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            for (String s : statements)
                st.execute(s);
        }
    }

    // Seeds a table through the ORM's own insert; each row is as wide as the table's columns.
    static void insert(String table, DbMetadataColumn[] columns, Object[]... rows) {
        // execute uses neither the level nor the oids, so passing 0 and null here leaves only the
        // columns and rows to matter.
        new BatchInsertTask(ROUTE, table, columns, 0, List.of(rows), null).execute();
    }

    // The rows of a table in key order, each as "col=value col=value".
    static List<String> rows(String table) throws Exception {
        List<String> result = new ArrayList<>();
        // ORDER BY 1 sorts by the first column, which is the key in every table used here, so the
        // output order is stable.
        try (Connection con = DB.connect(); Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT * FROM " + table + " ORDER BY 1")) {
            while (rs.next()) {
                StringBuilder line = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    line.append(' ').append(rs.getMetaData().getColumnLabel(i).toLowerCase()).append('=').append(rs.getObject(i));
                // substring(1) drops the space added before the first column; a table with no rows
                // gives an empty list.
                result.add(line.substring(1));
            }
        }
        return result;
    }

    static int run(DbMetadataTable table, ISaveMetaRow... saveRows) {
        // A fresh container for each call, so rows from earlier calls are never batched together.
        BatchUpdateTaskContainer container = new BatchUpdateTaskContainer(ROUTE);
        for (ISaveMetaRow saveRow : saveRows)
            container.update(() -> table, saveRow);
        int count = 0;
        // Tasks run in the order createTasks returns them; the result sums what each task's
        // execute returns.
        for (IDatabaseTask task : container.createTasks())
            count += task.execute();
        return count;
    }

    static ISaveMetaRow row(DbMetadataColumn pk, Object id, Value... dirty) {
        // The row has no parent id and no locale; pk may be null when the caller only needs the id
        // value, as in the sharding test.
        return new Row(List.of(dirty), new Value(pk, id), null, null);
    }

    // A bill table (fid, fname, fage) holding rows 1 to 3, and its group table <name>_g (fid, fnote)
    // holding row 1 only.
    static DbMetadataTable billTable(String name) throws Exception {
        // The group table is the main name plus _g, which is what CRUDHelper.getTableNameWithGroup
        // gives for group g.
        sql("CREATE TABLE " + name + " (fid BIGINT PRIMARY KEY, fname VARCHAR(50), fage INT)",
            "CREATE TABLE " + name + "_g (fid BIGINT PRIMARY KEY, fnote VARCHAR(50))");
        // A root entity type with no parent, whose primary key property id is stored in fid.
        DbMetadataTable table = new DbMetadataTable(name, new EntityType("demo_bill", new Property("id", "fid"), null));
        DbMetadataColumn fid = column(table, "fid", Types.BIGINT, "");
        DbMetadataColumn fname = column(table, "fname", Types.VARCHAR, "");
        DbMetadataColumn fage = column(table, "fage", Types.INTEGER, "");
        // fnote is in group g, so its values are written to <name>_g, not to the main table.
        DbMetadataColumn fnote = column(table, "fnote", Types.VARCHAR, "g");
        table.setPrimaryKey(fid);
        insert(name, new DbMetadataColumn[] {fid, fname, fage}, new Object[] {1L, "a", 10}, new Object[] {2L, "b", 20},
            new Object[] {3L, "c", 30});
        // The row is four wide like the main table: fid in slot 0 and fnote in slot 3, with nulls
        // in the fname and fage slots, because each column reads its value at its own column
        // index.
        insert(name + "_g", new DbMetadataColumn[] {fid, fnote}, new Object[] {1L, null, null, "first"});
        return table;
    }

    public static void main(String[] args) throws Exception {
        // Set before any ORM class below is used, so these values are in place whenever they are
        // first read.
        System.setProperty("orm.inner_join_tables", "t_demo_g, T_Other");
        System.setProperty("dts.account.enable", "true");
        System.setProperty("dts.tables", "t_demo");
        System.setProperty("dts.entities", "demo_bill");

        DbMetadataTable table = billTable("t_demo");
        List<DbMetadataColumn> columns = table.getColumns();
        // Columns come back in the order billTable added them: fid, fname, fage, fnote.
        DbMetadataColumn fid = columns.get(0);
        DbMetadataColumn fname = columns.get(1);
        DbMetadataColumn fage = columns.get(2);
        DbMetadataColumn fnote = columns.get(3);
        System.out.println("before: t_demo " + rows("t_demo") + ", t_demo_g " + rows("t_demo_g"));

        // Rows 1 and 2 change fname and fnote, row 3 fage; row 2 has no t_demo_g row yet.
        run(table, row(fid, 1L, new Value(fname, "A"), new Value(fnote, "note A")),
            row(fid, 2L, new Value(fname, "B"), new Value(fnote, "note B")), row(fid, 3L, new Value(fage, 31)));
        // Expected: fname A and B on rows 1 and 2, fage 31 on row 3, and t_demo_g holding note A
        // for row 1 plus a new row 2 with note B, inserted because row 2 had no group row.
        System.out.println("after: t_demo " + rows("t_demo") + ", t_demo_g " + rows("t_demo_g"));

        // In a transaction, with t_demo and demo_bill subscribed, the agent is sent the update.
        TX.run(() -> run(table, row(fid, 1L, new Value(fage, 11))));
        // Row 1's fage is now 11; this update ran inside TX.run, which is what lets the agent be
        // sent it.
        System.out.println("after the synced update: t_demo " + rows("t_demo"));

        ORMHint hint = new ORMHint();
        // The hinter answers INNER for the path entry and null for any other path, leaving
        // joinHint to fall back.
        hint.setJoinHinter(path -> "entry".equals(path) ? ORMHint.JoinHint.INNER : null);
        System.out.println("join hint of entry: " + hint.joinHint("entry") + ", of subentry: " + hint.joinHint("subentry"));
        // As ORMHintTest checks, names match with case and surrounding spaces ignored, so t_demo_g
        // and T_OTHER are configured and t_demo is not.
        for (String name : new String[] {"t_demo", "t_demo_g", "T_OTHER"})
            System.out.println("inner join configured for " + name + ": " + ORMHint.isInnerJoinConfigured(name));
    }
}
