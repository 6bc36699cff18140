// Stand-in for the platform's entity property: its name and its column alias.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty {
    String getName();

    String getAlias();
}
