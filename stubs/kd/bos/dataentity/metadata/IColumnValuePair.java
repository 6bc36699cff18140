// Stand-in for the platform's column/value pair of a saved row; the ORM's caller hands these in.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.database.DbMetadataColumn;

public interface IColumnValuePair {
    DbMetadataColumn getColumn();

    Object getValue();
}
