// Stand-in for the host's kd.bos.metadata.dao.MetaCategory: the kinds of metadata records.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
