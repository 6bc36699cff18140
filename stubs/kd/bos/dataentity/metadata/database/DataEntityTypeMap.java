// Stand-in for the platform's map of a table to the entity type it stores.
package kd.bos.dataentity.metadata.database;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityTypeMap {
    private IDataEntityType dataEntityType;

    public DataEntityTypeMap(IDataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }
}
