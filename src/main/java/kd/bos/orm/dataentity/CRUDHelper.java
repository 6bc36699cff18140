package kd.bos.orm.dataentity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.config.ORMConstants;
import kd.bos.util.ConfigurationUtil;

public class CRUDHelper {
    private static final String EX_TABLE_HAVE_RELATION_FIELD = "orm.extable.relation";

    private static boolean exTableHaveRelitionField;

    static {
        // Whether group (extension) tables hold the parent relation column. Off by default.
        ConfigurationUtil.observeString(EX_TABLE_HAVE_RELATION_FIELD, ORMConstants.FALSE_STRING,
            value -> exTableHaveRelitionField = ORMConstants.TRUE_STRING.equalsIgnoreCase(value));
    }

    private CRUDHelper() {
    }

    /**
     * 1 for a root entity's table, one more for each parent entity above the table's entity.
     */
    public static int getTableLevel(DbMetadataTable table) {
        int level = 1;
        IDataEntityType det = table.getDataEntityTypeMap().getDataEntityType();
        for (IDataEntityType parent = det.getParent(); parent != null; parent = parent.getParent())
            level++;
        return level;
    }

    /**
     * For example, t_x and group "a" give "t_x_a". A blank group gives the name itself.
     */
    public static String getTableNameWithGroup(String name, String group) {
        return StringUtils.isBlank(group) ? name : name + "_" + group;
    }

    public static boolean getExTableHaveRelitionField() {
        return exTableHaveRelitionField;
    }
}
