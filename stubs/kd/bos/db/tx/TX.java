// Stand-in for the platform's transactions: TX.run does a caller's work in one JDBC transaction,
// whose connection DB uses on this thread.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    private static final ThreadLocal<Connection> current = new ThreadLocal<>();

    private TX() {
    }

    public static boolean inTX() {
        return current.get() != null;
    }

    public static Connection getConnection() {
        return current.get();
    }

    // Commits when the work returns and rolls back when it throws.
    public static void run(Runnable work) throws SQLException {
        try (Connection con = DB.connect()) {
            con.setAutoCommit(false);
            current.set(con);
            try {
                work.run();
                con.commit();
            } catch (RuntimeException e) {
                con.rollback();
                throw e;
            } finally {
                current.remove();
            }
        }
    }
}
