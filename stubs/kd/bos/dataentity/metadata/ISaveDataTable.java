// Stand-in for the platform's table to save; the ORM's caller hands these in.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.database.DbMetadataTable;

public interface ISaveDataTable {
    DbMetadataTable getSchema();
}
