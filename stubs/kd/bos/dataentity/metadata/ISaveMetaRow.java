// Stand-in for the platform's row to save; the ORM's caller hands these in.
package kd.bos.dataentity.metadata;

import java.util.List;

public interface ISaveMetaRow {
    List<IColumnValuePair> getDirtyValues();

    IColumnValuePair getOid();

    IColumnValuePair getParentOid();

    IColumnValuePair getLocale();
}
