package kd.bos.orm.dataentity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataTable;

/**
 * The rows of one table that share the same dirty columns, collected for one batch.
 */
class BatchUpdateData {
    private DbMetadataTable table;
    private List<DbMetadataColumn> columns;
    private List<Object[]> rows = new ArrayList<>();
    private List<IColumnValuePair> oids = new ArrayList<>();
    private List<Object> ids = new ArrayList<>();
    private List<ISaveMetaRow> saveRows = new ArrayList<>();

    public BatchUpdateData(DbMetadataTable table, List<DbMetadataColumn> columns) {
        this.table = table;
        this.columns = columns;
    }

    public void insert(IColumnValuePair[] values, ISaveMetaRow saveRow) {
        // A row is as wide as the table, each value at its column's index, as the tasks read it.
        Object[] row = new Object[table.getColumns().size()];
        for (IColumnValuePair value : values)
            row[value.getColumn().getColumnIndex()] = value.getValue();
        rows.add(row);
        oids.add(saveRow.getOid());
        ids.add(saveRow.getOid().getValue());
        saveRows.add(saveRow);
    }

    public DbMetadataTable getTable() {
        return table;
    }

    public List<DbMetadataColumn> getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public List<IColumnValuePair> getOIds() {
        return oids;
    }

    public List<Object> getIds() {
        return ids;
    }

    public List<ISaveMetaRow> getSaveRows() {
        return saveRows;
    }
}
