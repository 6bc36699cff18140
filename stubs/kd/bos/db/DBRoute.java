// Stand-in for the platform's database route; the stand-in DB serves every route from one database.
package kd.bos.db;

public class DBRoute {
    private String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
