// Stand-in for the platform's table metadata: columns, keys and the entity type it stores.
package kd.bos.dataentity.metadata.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DbMetadataTable {
    private String name;
    private List<DbMetadataColumn> columns = new ArrayList<>();
    private DbMetadataColumn primaryKey;
    private DbMetadataRelation parentRelation;
    private boolean locale;
    private DataEntityTypeMap dataEntityTypeMap;

    public DbMetadataTable(String name, IDataEntityType dataEntityType) {
        this.name = name;
        this.dataEntityTypeMap = new DataEntityTypeMap(dataEntityType);
    }

    // Adds the column at the next index, the index of its value in a row.
    public DbMetadataColumn addColumn(DbMetadataColumn column) {
        column.setTable(this);
        column.setColumnIndex(columns.size());
        columns.add(column);
        return column;
    }

    public String getName() {
        return name;
    }

    public List<DbMetadataColumn> getColumns() {
        return columns;
    }

    public DbMetadataColumn getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(DbMetadataColumn primaryKey) {
        this.primaryKey = primaryKey;
    }

    public DbMetadataRelation getParentRelation() {
        return parentRelation;
    }

    public void setParentRelation(DbMetadataRelation parentRelation) {
        this.parentRelation = parentRelation;
    }

    public boolean isLocale() {
        return locale;
    }

    public void setLocale(boolean locale) {
        this.locale = locale;
    }

    public DataEntityTypeMap getDataEntityTypeMap() {
        return dataEntityTypeMap;
    }

    // Splits the columns by table group, in column order, the blank group first even when empty.
    // The ORM passes false for both flags here, and the stand-in adds no key columns.
    public List<Tuple<String, DbMetadataColumn[]>> getColumnsByTableGroup(List<DbMetadataColumn> columns,
        boolean withPrimaryKey, boolean withParentRelation) {
        Map<String, List<DbMetadataColumn>> groups = new LinkedHashMap<>();
        groups.put("", new ArrayList<>());
        for (DbMetadataColumn column : columns) {
            String group = column.getTableGroup() == null ? "" : column.getTableGroup();
            groups.computeIfAbsent(group, k -> new ArrayList<>()).add(column);
        }
        List<Tuple<String, DbMetadataColumn[]>> result = new ArrayList<>();
        groups.forEach((group, cols) -> result.add(new Tuple<>(group, cols.toArray(new DbMetadataColumn[0]))));
        return result;
    }
}
