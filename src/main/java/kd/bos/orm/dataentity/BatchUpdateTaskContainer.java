/*
 * Collects rows to update and groups each saved row by the exact sequence of its dirty column
 * names plus the table name, so rows with the same columns share one batch. update routes a row
 * into its group. createTasks turns every group into one task per table group of its columns,
 * using the group-aware task for named groups. Groups are kept in a HashMap, so tasks do not come
 * out in insertion order.
 */
package kd.bos.orm.dataentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.ISaveDataTable;
import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;

class BatchUpdateTaskContainer {
    /**
     * The key is the dirty column names, each followed by '.', and then the table name.
     */
    private Map<String, BatchUpdateData> _dataSet = new HashMap<>();
    private DBRoute dbRoute;

    public BatchUpdateTaskContainer(DBRoute dbRoute) {
        this.dbRoute = dbRoute;
    }

    public void update(ISaveDataTable table, ISaveMetaRow saveRow) {
        IColumnValuePair[] inputValues = saveRow.getDirtyValues().toArray(new IColumnValuePair[0]);
        getBatchUpdateData(getBatchTaskKey(table.getSchema(), inputValues)).insert(inputValues, saveRow);
    }

    private ThreeTuple<String, List<DbMetadataColumn>, DbMetadataTable> getBatchTaskKey(DbMetadataTable table,
        IColumnValuePair[] inputValues) {
        StringBuilder key = new StringBuilder();
        List<DbMetadataColumn> columns = new ArrayList<>(inputValues.length);
        for (IColumnValuePair colVal : inputValues) {
            key.append(colVal.getColumn().getName()).append('.');
            columns.add(colVal.getColumn());
        }
        // Column order is part of the key: fname, fage on t_a gives "fname.fage.t_a", which
        // differs from "fage.fname.t_a", so rows with those two orders go to separate batches.
        key.append(table.getName());
        return new ThreeTuple<>(key.toString(), columns, table);
    }

    private BatchUpdateData getBatchUpdateData(ThreeTuple<String, List<DbMetadataColumn>, DbMetadataTable> key) {
        BatchUpdateData task = _dataSet.get(key.item1);
        // The first row for a key creates the batch with that key's table and column list; later
        // rows with the same key are appended to it.
        if (task == null) {
            task = new BatchUpdateData(key.item3, key.item2);
            _dataSet.put(key.item1, task);
        }
        return task;
    }

    public List<IDatabaseTask> createTasks() {
        List<IDatabaseTask> result = new ArrayList<>();
        for (BatchUpdateData data : _dataSet.values()) {
            DbMetadataTable table = data.getTable();
            int tableLevel = CRUDHelper.getTableLevel(table);
            List<Tuple<String, DbMetadataColumn[]>> columnsByTableGroup =
                table.getColumnsByTableGroup(data.getColumns(), false, false);
            for (Tuple<String, DbMetadataColumn[]> group : columnsByTableGroup) {
                String groupName = group.item1;
                DbMetadataColumn[] columns = group.item2;
                // Table groups with no dirty columns get no task, which keeps every SET clause
                // non-empty.
                if (columns.length > 0) {
                    // Twice the table level, minus one for the unnamed group: table level 2 gives
                    // 3 for the base table and 4 for named groups.
                    int level = tableLevel * 2 - (StringUtils.isBlank(groupName) ? 1 : 0);
                    BatchUpdateTask task = null;
                    // Named groups get the task that inserts the rows the update did not reach.
                    if (StringUtils.isNotBlank(groupName)) {
                        task = new BatchWithGroupUpdateTask(table,groupName,dbRoute, CRUDHelper.getTableNameWithGroup(table.getName(), groupName),
                                columns, data.getRows(), data.getOIds(), table.getPrimaryKey(), data.getIds(), data.getSaveRows(), level);
                    } else {
                        task = new BatchUpdateTask(dbRoute, CRUDHelper.getTableNameWithGroup(table.getName(), groupName),
                            columns, data.getRows(), data.getOIds(), table.getPrimaryKey(), data.getIds(), data.getSaveRows(),level);
                    }
                    result.add(task);
                }
            }
        }
        return result;
    }
}
