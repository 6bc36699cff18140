/*
 * Collects through setters what one batch update sends to the data-sync agent. toString renders
 * the table, entity, locale flag, column names, row ids, entity ids and count, which is the text
 * BatchUpdateTaskTest finds in the agent's log.
 */
package kd.bos.orm.datasync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.metadata.database.DbMetadataColumn;

/**
 * The rows of one batch update, as sent to the data-sync agent.
 */
public class UpdateDataSyncValue {
    private String tableName;
    private String entityNumber;
    private boolean isLocale;
    /**
     * Null until setColumnsLs runs, so that call must come before addColumn or toString.
     */
    private List<DbMetadataColumn> columns;
    private List<Object[]> rows;
    private List<Object> tableOids;
    private DbMetadataColumn tablePkField;
    private String tablePkFieldStr;
    private String mainPKName;
    private String entityPkFieldStr;
    /**
     * Printed as null when never set, as for the plain entry table in
     * updateInTransactionIsSentForRootEntity.
     */
    private List<Object> entityOids;
    private DbMetadataColumn entityPkField;
    private int count;

    public UpdateDataSyncValue(String tableName, String entityNumber, boolean isLocale) {
        this.tableName = tableName;
        this.entityNumber = entityNumber;
        this.isLocale = isLocale;
    }

    public void setColumnsLs(DbMetadataColumn[] columns) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and addColumn must append,
        // for example the locale column flocaleid after fname.
        this.columns = new ArrayList<>(Arrays.asList(columns));
    }

    public void addColumn(DbMetadataColumn column) {
        columns.add(column);
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }

    public void setTableOids(List<Object> tableOids) {
        this.tableOids = tableOids;
    }

    public void setTablePkField(DbMetadataColumn tablePkField) {
        this.tablePkField = tablePkField;
    }

    public void setTablePkFieldStr(String tablePkFieldStr) {
        this.tablePkFieldStr = tablePkFieldStr;
    }

    public void setMainPKName(String mainPKName) {
        this.mainPKName = mainPKName;
    }

    public void setEntityPkFieldStr(String entityPkFieldStr) {
        this.entityPkFieldStr = entityPkFieldStr;
    }

    public void setEntityOids(List<Object> entityOids) {
        this.entityOids = entityOids;
    }

    public void setEntityPkField(DbMetadataColumn entityPkField) {
        this.entityPkField = entityPkField;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        StringBuilder names = new StringBuilder();
        for (DbMetadataColumn column : columns)
            names.append(column.getName()).append(',');
        // Drops the trailing comma, turning fname,flocaleid, into fname,flocaleid; Math.max keeps
        // an empty list at length 0, giving [] instead of a negative length.
        names.setLength(Math.max(0, names.length() - 1));
        return "table=" + tableName + ",entity=" + entityNumber + ",locale=" + isLocale + ",columns=[" + names
            + "],ids=" + tableOids + ",entityIds=" + entityOids + ",count=" + count;
    }
}
