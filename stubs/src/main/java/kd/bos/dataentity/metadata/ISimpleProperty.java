// Stand-in for the host's kd.bos.dataentity.metadata.ISimpleProperty: a property stored in one column of a JDBC type.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    int getDbType();
}
