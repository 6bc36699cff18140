package kd.bos.orm.dataentity;

import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.xdb.hint.ShardingHintContext;

public class ShardingHinter {
    private ShardingHinter() {
    }

    /**
     * A hint on the rows' ids when the table is sharded, else null.
     */
    public static ShardingHintContext tryHint(String tableName, ISaveMetaRow[] rows) {
        if (!ShardingHintContext.isSharded(tableName)) {
            return null;
        }
        Object[] ids = new Object[rows.length];
        for (int i = 0; i < rows.length; i++)
            ids[i] = rows[i].getOid().getValue();
        return new ShardingHintContext(tableName, ids);
    }
}
