// Stand-in for the platform's database access: plain JDBC on the database that the system
// property db.url names, an in-process H2 database by default.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import kd.bos.db.tx.TX;

public class DB {
    private DB() {
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:orm;DB_CLOSE_DELAY=-1"));
    }

    // Each element of params is an Object[] of SqlParameter. Inside TX.run the batch uses the
    // transaction's connection, otherwise one of its own that commits at once.
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        Connection txCon = TX.getConnection();
        try (Connection own = txCon == null ? connect() : null;
            PreparedStatement ps = (txCon == null ? own : txCon).prepareStatement(sql)) {
            for (Object[] row : params) {
                for (int i = 0; i < row.length; i++) {
                    SqlParameter p = (SqlParameter) row[i];
                    ps.setObject(i + 1, p.getValue(), p.getDbType());
                }
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }
}
