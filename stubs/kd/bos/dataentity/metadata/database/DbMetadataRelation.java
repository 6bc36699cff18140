// Stand-in for the platform's relation of a table to its parent: the column holding the parent id.
package kd.bos.dataentity.metadata.database;

public class DbMetadataRelation {
    private DbMetadataColumn childColumn;

    public DbMetadataRelation(DbMetadataColumn childColumn) {
        this.childColumn = childColumn;
    }

    public DbMetadataColumn getChildColumn() {
        return childColumn;
    }
}
