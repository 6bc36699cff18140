/*
 * Builds one parameterized INSERT from the column list and sends every row through DB.executeBatch
 * in a single call; getLevel only reports the level given at construction.
 */
package kd.bos.orm.dataentity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;

/**
 * Inserts rows and sends all of them to the database as one batch.
 */
public class BatchInsertTask implements IDatabaseTask {

    protected DBRoute dbRoute;

    protected String tableName;

    /**
     * Their order fixes both the SQL column list and the parameter order, and each row must be
     * long enough to hold every column's columnIndex.
     */
    protected DbMetadataColumn[] columns;

    /**
     * Rows are indexed by column index, not by position in columns, so a row may be wider than the
     * column list.
     */
    protected List<Object[]> rows;

    protected List<IColumnValuePair> oids;

    private int level;

    public BatchInsertTask(DBRoute dbRoute, String tableName, DbMetadataColumn[] columns, int level, List<Object[]> rows,
        List<IColumnValuePair> oids) {
        this.dbRoute = dbRoute;
        this.tableName = tableName;
        this.columns = columns;
        this.level = level;
        this.rows = rows;
        this.oids = oids;
    }

    @Override
    public int execute() {
        // For example, columns a and b on table t give "INSERT INTO t (a,b) VALUES (<pa>,<pb>)".
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (DbMetadataColumn column : columns) {
            fields.append(column.getName()).append(',');
            values.append(column.getPlaceholder()).append(',');
        }
        // columns must not be empty: with none, deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        fields.deleteCharAt(fields.length() - 1);
        values.deleteCharAt(values.length() - 1);
        String sql = "INSERT INTO " + tableName + " (" + fields + ") VALUES (" + values + ")";

        List<Object[]> listParas = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            List<SqlParameter> sqlPsList = new ArrayList<>(columns.length);
            // Each column adds its parameter for this row, in the same order as the placeholders.
            for (DbMetadataColumn column : columns)
                column.addSqlParameter(sqlPsList, row);
            listParas.add(sqlPsList.toArray());
        }
        DB.executeBatch(dbRoute, "/*ORM*/ " + sql, listParas);
        // The count is the number of rows submitted, not the database's affected-row counts.
        return rows.size();
    }

    @Override
    public int getLevel() {
        return level;
    }
}
