/*
 * Runs one batched UPDATE, keyed by primary key, for rows that share the same dirty columns, then
 * may report the change for data sync. execute builds the statement and one parameter array per
 * row, sets a sharding hint when one applies and runs the batch; inside a transaction a
 * DtsThreadContext stays open while the batch runs. Afterwards, if account sync is enabled,
 * DataSyncAgent accepts the table and root entity, and a transaction is active, it sends an UPDATE
 * value describing the rows. analyseUpdateResult is a hook that receives the per-row counts; it
 * does nothing here, and subclasses override it.
 */
package kd.bos.orm.dataentity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datasync.DtsAccountPower;
import kd.bos.orm.datasync.DtsThreadContext;
import kd.bos.orm.datasync.OperationType;
import kd.bos.orm.datasync.UpdateDataSyncValue;
import kd.bos.orm.datasync.agent.DataSyncAgent;
import kd.bos.xdb.hint.ShardingHintContext;

public class BatchUpdateTask extends BatchInsertTask {

    /**
     * This column appears in the WHERE clause; its value for each row comes from ids, not from the
     * row array.
     */
    private DbMetadataColumn primaryKey;

    /**
     * Parallel to rows: ids.get(j) is the key of rows.get(j), so both lists must have the same
     * length and order.
     */
    protected List<Object> ids;
    
    /**
     * Also parallel to rows; supplies the sharding hint, the parent ids and the locale values.
     */
    protected List<ISaveMetaRow> saveRows;
    
    private static final Log log = LogFactory.getLog("BatchUpdateTask");

    public BatchUpdateTask(DBRoute dbRoute, String tableNameWithGroup, DbMetadataColumn[] columns, List<Object[]> rows,
        List<IColumnValuePair> oids, DbMetadataColumn primaryKey, List<Object> ids, List<ISaveMetaRow> saveRows, int level) {
        super(dbRoute, tableNameWithGroup, columns, level, rows, oids);
        this.primaryKey = primaryKey;
        this.ids = ids;
        this.saveRows = saveRows;
    }

    @Override
    public int execute() {
        // build sql
        StringBuilder fields = new StringBuilder();
        for (DbMetadataColumn column : columns)
            fields.append(column.getName()).append('=').append(column.getPlaceholder()).append(',');

        // Drops the trailing comma, which requires at least one column; the container never
        // creates a task for an empty column group. Example: columns fname and fage with "?"
        // placeholders on t_x keyed by fid give UPDATE t_x SET fname=?,fage=? WHERE fid=?.
        fields.deleteCharAt(fields.length() - 1);

        String sql = "UPDATE " + tableName + " SET " + fields + " WHERE " + primaryKey.getName() + "=?";

        // build batch parameter
        List<Object[]> listParas = new ArrayList<>(rows.size());
        int j = 0;

        for (Object[] row : rows) {
            // Sized for one parameter per column plus the key parameter appended last, which
            // matches the final WHERE placeholder.
            List<SqlParameter> sqlPsList = new ArrayList<>(columns.length + 1);
            for (DbMetadataColumn column : columns)
                column.addSqlParameter(sqlPsList, row);

            sqlPsList.add(new SqlParameter(primaryKey.getName(), primaryKey.getDbType(), ids.get(j)));
            listParas.add(sqlPsList.toArray());
            j++;
        }

        // execute
        boolean isInTx = TX.inTX();
        DtsThreadContext dtsContext = null;
        int[] result = null;
        try {
            if (isInTx){
                // The context exists only inside a transaction and is closed in the outer finally,
                // even if the batch throws.
                dtsContext = DtsThreadContext.create();
            }
            
            // The hint is derived from the saved rows; when one is set, it is closed in finally
            // even if the batch fails.
            ShardingHintContext ctx = ShardingHinter
                    .tryHint(tableName,
                            saveRows.toArray(new ISaveMetaRow[saveRows.size()]));
            if (ctx != null) {
                ctx.set();
                try {
                    result = DB.executeBatch(dbRoute, "/*ORM*/ " + sql, listParas);
                } finally {
                    ctx.close();
                }
            } else {
                result = DB.executeBatch(dbRoute, "/*ORM*/ " + sql, listParas);
            }
        } finally {
            if (dtsContext != null){
                dtsContext.close();
            }
        }
        
        //解析dts同步
        try {
            // Any failure in this sync step is logged and swallowed, so it cannot fail an update
            // that has already run.
            if (DtsAccountPower.isAccountDtsEnable() && DataSyncAgent.checkTable(tableName) && isInTx) {
                DbMetadataTable table = columns[0].getTable();
                boolean isLocal = table.isLocale();
                IDataEntityType det = table.getDataEntityTypeMap().getDataEntityType();
                String entityNumber = det.getName();
                String pk = det.getPrimaryKey().getAlias();
                String mainPkName = det.getPrimaryKey().getName();
                // For child entities, walk up to the topmost parent: its name and key name
                // identify the record to sync, while pk stays the alias of this entity's own key.
                if (det.getParent() != null){
                    IDataEntityType tmpDet = det.getParent();
                    while(tmpDet.getParent() != null){
                        tmpDet = tmpDet.getParent(); 
                    }
                    entityNumber = tmpDet.getName();
                    mainPkName = tmpDet.getPrimaryKey().getName();
                }
                if(DataSyncAgent.checkEntity(entityNumber)) {
	                UpdateDataSyncValue value = new UpdateDataSyncValue(tableName, entityNumber, isLocal);
	                value.setColumnsLs(columns);
	                value.setRows(rows);
	                value.setTableOids(ids);
	                value.setTablePkField(primaryKey);
	                value.setTablePkFieldStr(pk);
	                value.setMainPKName(mainPkName);
	                value.setCount(rows.size());
	                //特殊处理多语
	                if (isLocal && det.getParent() != null){
	                    DbMetadataColumn entityPKColumn = table.getParentRelation().getChildColumn();
	                    String parentPk = entityPKColumn.getName();
	                    DbMetadataColumn localCol = saveRows.get(0).getLocale().getColumn();
	                    List<Object> pids = new ArrayList<Object>(rows.size());
	                    for (int ind=0;ind<rows.size();ind++){
	                        Object[] row = rows.get(ind);
	                        row[localCol.getColumnIndex()] = saveRows.get(ind).getLocale().getValue();
	                        pids.add(saveRows.get(ind).getParentOid().getValue());
	                    }
	                    value.addColumn(localCol);
	                    value.setEntityPkFieldStr(parentPk);
	                    value.setEntityOids(pids);
	                    value.setEntityPkField(entityPKColumn);
	                    value.setCount(pids.size());
	                }
	                DataSyncAgent.get().send(dbRoute, OperationType.UPDATE, value);
                }
            }
        } catch (Exception e) {
            log.error("Dts analyze error!type=update,sql="+sql, e);
        }
    
        // Runs after the sync step, so a subclass that reacts to rows left unupdated does so after
        // the sync value was sent.
        analyseUpdateResult(result, rows);
        
        // Returns the number of rows submitted, not the affected-row counts reported by the
        // database.
        return rows.size();
    }

    /**
     * The counts line up with rows by index; overrides must accept a null or empty array.
     */
    protected void analyseUpdateResult(int[] result, List<Object[]> rows){}

    
    @Override
    public int getLevel() {
        return 0;
    }
}
