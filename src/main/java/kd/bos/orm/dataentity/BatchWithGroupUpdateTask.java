/*
 * Extends the batched UPDATE for a group table: after the batch, rows whose update count is
 * exactly 0 are written by a follow-up BatchInsertTask on the same table and route. The insert
 * uses copies of the updated columns, then the parent relation column when one is configured, then
 * the primary key. Its values come from the original rows, the saved rows' parent ids and the id
 * list.
 */
package kd.bos.orm.dataentity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 分组表批量更新可能因为缺失子表主键或父表关联id导致数据异常，该批量更新任务会在更新数据时判断异常，并根据判断结果执行重新插入操作以修复数据
 *
 */
public class BatchWithGroupUpdateTask extends BatchUpdateTask {

    private static final Log log = LogFactory.getLog(BatchWithGroupUpdateTask.class);
    private DbMetadataTable table;
    private String groupName;

    public BatchWithGroupUpdateTask(DbMetadataTable table,String groupName,DBRoute dbRoute, String tableNameWithGroup, DbMetadataColumn[] columns,
        List<Object[]> rows, List<IColumnValuePair> oids, DbMetadataColumn primaryKey, List<Object> ids,
        List<ISaveMetaRow> saveRows, int level) {
        super(dbRoute, tableNameWithGroup, columns, rows, oids, primaryKey, ids, saveRows, level);
        this.table = table;
        this.groupName = groupName;
    }

    @Override
    protected void analyseUpdateResult(int[] result, List<Object[]> rows) {
        super.analyseUpdateResult(result, rows);
        // Without counts there is nothing to repair.
        if (null == result || result.length == 0) {
            return;
        }
        List<Integer> failedRowIndexs = new ArrayList<>(10);
        for (int i = 0; i < result.length; i++) {
            // Only an exact 0 triggers a repair, so a driver's Statement.SUCCESS_NO_INFO (-2)
            // counts as updated.
            if (result[i] == 0) {
                failedRowIndexs.add(i);
            }
        }
        if (failedRowIndexs.isEmpty()) {
            return;
        }
        DbMetadataColumn parentRelationCol = null;
        DbMetadataColumn primaryColumn = table.getPrimaryKey();
        // The parent relation column is appended only when the CRUDHelper switch is on and the
        // table has a parent relation.
        if (CRUDHelper.getExTableHaveRelitionField() && table.getParentRelation() != null) {
            parentRelationCol = table.getParentRelation().getChildColumn();
        }
        // If the key or the relation column is among the updated columns, appending it would list
        // it twice in the INSERT, so the repair is skipped and an error is logged.
        for (DbMetadataColumn col : columns) {
            if (StringUtils.equals(col.getName(), primaryColumn.getName()) || parentRelationCol != null
                && StringUtils.equals(col.getName(), parentRelationCol.getName())) {
                log.error("exist primaryColumn or parentRelationColumn,ignore analyseUpdateResult.");
                return;
            }
        }
        // Example: updated columns fa and fb with a relation configured give [fa, fb, relation,
        // pk] at indexes 0 to 3; without a relation, [fa, fb, pk].
        int appendColLength = parentRelationCol == null ? 1 : 2;
        DbMetadataColumn[] insertColumns = new DbMetadataColumn[columns.length + appendColLength];
        int columnIndex = 0;
        for (; columnIndex < columns.length; columnIndex++) {
            DbMetadataColumn oriColumns = columns[columnIndex];
            // The new index is set on the clone, so each original column keeps the index that is
            // used below to read values from the original rows.
            insertColumns[columnIndex] = oriColumns.clone(oriColumns.getName(), oriColumns.getEnableNull());
            insertColumns[columnIndex].setColumnIndex(columnIndex);
        }
        // 子表主键
        if (appendColLength == 1) {
            insertColumns[columnIndex] =
                primaryColumn.clone(primaryColumn.getName(), primaryColumn.getEnableNull());
            insertColumns[columnIndex].setColumnIndex(columnIndex);
        } else if (appendColLength == 2) {
            insertColumns[columnIndex] =
                parentRelationCol.clone(parentRelationCol.getName(), parentRelationCol.getEnableNull());
            insertColumns[columnIndex].setColumnIndex(columnIndex);
            columnIndex++;
            insertColumns[columnIndex] =
                primaryColumn.clone(primaryColumn.getName(), primaryColumn.getEnableNull());
            insertColumns[columnIndex].setColumnIndex(columnIndex);
        }

        List<Object[]> insertRows = new ArrayList<>(saveRows.size());
        List<IColumnValuePair> insertOids = new ArrayList<>(oids.size());

        for (int rowIndex : failedRowIndexs) {
            Object[] rowDatas = rows.get(rowIndex);
            Object[] repairRowDatas = new Object[insertColumns.length];
            int index = 0;
            for (DbMetadataColumn dirtyCol : columns) {
                // Values are read at each original column's index in the full row and packed in
                // column order to match insertColumns.
                repairRowDatas[index++] = rowDatas[dirtyCol.getColumnIndex()];
            }
            if (appendColLength == 1) {
                repairRowDatas[index] = ids.get(rowIndex);
            } else if (appendColLength == 2) {
                repairRowDatas[index++] = saveRows.get(rowIndex).getParentOid().getValue();
                repairRowDatas[index] = ids.get(rowIndex);
            }
            // The oid at the same index travels with each repaired row.
            insertOids.add(oids.get(rowIndex));
            insertRows.add(repairRowDatas);
        }
        // Uses this task's level, which is 0, and its group table name, so the insert targets the
        // same table as the update.
        BatchInsertTask repaireTask = new BatchInsertTask(super.dbRoute, super.tableName, insertColumns, getLevel(), insertRows,
            insertOids);
        repaireTask.execute();

    }
}
