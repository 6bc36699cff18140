// Stand-in for the platform's column metadata: what the batch tasks read of a column.
package kd.bos.dataentity.metadata.database;

import java.util.List;

import kd.bos.db.SqlParameter;

public class DbMetadataColumn {
    private String name;
    private int dbType;
    private String tableGroup;
    private int columnIndex;
    private boolean enableNull = true;
    private DbMetadataTable table;

    // dbType is a java.sql.Types value; a blank tableGroup keeps the column in the main table.
    public DbMetadataColumn(String name, int dbType, String tableGroup) {
        this.name = name;
        this.dbType = dbType;
        this.tableGroup = tableGroup;
    }

    public String getName() {
        return name;
    }

    public int getDbType() {
        return dbType;
    }

    public String getTableGroup() {
        return tableGroup;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public boolean getEnableNull() {
        return enableNull;
    }

    public DbMetadataTable getTable() {
        return table;
    }

    void setTable(DbMetadataTable table) {
        this.table = table;
    }

    public String getPlaceholder() {
        return "?";
    }

    public void addSqlParameter(List<SqlParameter> list, Object[] row) {
        list.add(new SqlParameter(name, dbType, row[columnIndex]));
    }

    public DbMetadataColumn clone(String name, boolean enableNull) {
        DbMetadataColumn column = new DbMetadataColumn(name, dbType, tableGroup);
        column.enableNull = enableNull;
        column.columnIndex = columnIndex;
        column.table = table;
        return column;
    }
}
