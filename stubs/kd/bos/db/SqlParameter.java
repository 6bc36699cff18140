// Stand-in for the platform's SQL parameter: a value and its java.sql.Types type.
package kd.bos.db;

public class SqlParameter {
    private String name;
    private int dbType;
    private Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public int getDbType() {
        return dbType;
    }

    public Object getValue() {
        return value;
    }
}
