// Stand-in for the platform's entity type; the ORM's caller hands these in.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    ISimpleProperty getPrimaryKey();

    IDataEntityType getParent();
}
