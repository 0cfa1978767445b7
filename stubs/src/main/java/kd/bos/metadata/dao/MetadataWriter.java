// Stand-in for the host's kd.bos.metadata.dao.MetadataWriter: turns metadata into design records and writes them.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.upgrade.StandUpgradeStrategy;

public class MetadataWriter {
    private final String modelType;

    public MetadataWriter(String modelType) {
        this.modelType = modelType;
    }

    /**
     * One design record per form or entity (the form's root element as JSON in its data), followed by
     * one language record per language of its name.
     */
    protected List<AbstractDesignMeta> convertToDesignMeta(AbstractMetadata[] metas) {
        List<AbstractDesignMeta> designs = new ArrayList<>();
        for (AbstractMetadata meta : metas) {
            boolean isForm = meta instanceof FormMetadata;
            AbstractDesignMeta design;
            if (isForm) {
                FormMetadata form = (FormMetadata) meta;
                DesignFormMeta formDesign = new DesignFormMeta();
                formDesign.setEntityId(form.getEntityId());
                formDesign.setModelType(form.getModelType());
                formDesign.setData(SerializationUtils.toJsonString(form.getRootAp()));
                design = formDesign;
            } else {
                design = new DesignEntityMeta();
                design.setModelType(modelType);
            }
            design.setId(meta.getId());
            design.setNumber(meta.getKey());
            design.setIsv(meta.getIsv());
            design.setBizappId(meta.getBizappId());
            design.setDevType(meta.getDevType());
            design.setMasterId(meta.getMasterId());
            design.setParentId(meta.getParentId());
            design.setInheritPath(meta.getInheritPath());
            designs.add(design);
            if (meta.getName() == null) {
                continue;
            }
            for (Map.Entry<String, String> name : meta.getName().entrySet()) {
                DesignMetaL lang = isForm ? new DesignFormMetaL() : new DesignEntityMetaL();
                lang.setId(meta.getId());
                lang.setLocaleId(name.getKey());
                lang.setName(name.getValue());
                designs.add(lang);
            }
        }
        return designs;
    }

    protected StandUpgradeStrategy getUpgradeStrategy() {
        return null;
    }

    protected String getAppGroup() {
        return null;
    }

    /** Deletes the rows of the records' ids (every language of a language record). */
    protected void batchDeleteDesignMeta(IDataEntityType type, List<AbstractDesignMeta> metas) {
        List<Object[]> ids = new ArrayList<>();
        for (AbstractDesignMeta meta : metas) {
            ids.add(new Object[] {meta.getId()});
        }
        DB.executeBatch(DBRoute.meta, "delete from " + type.getAlias() + " where fid = ?", ids);
    }

    protected void batchSaveDesignMeta(IDataEntityType type, List<AbstractDesignMeta> metas) {
        for (AbstractDesignMeta meta : metas) {
            insert(type.getAlias(), meta);
        }
    }

    protected void deleteDesignMeta(AbstractDesignMeta meta) {
        batchDeleteDesignMeta(OrmUtils.getDataEntityType(meta.getClass()), Collections.singletonList(meta));
    }

    protected void saveDesignMeta(AbstractDesignMeta meta) {
        insert(OrmUtils.getDataEntityType(meta.getClass()).getAlias(), meta);
    }

    /** Inserts the record's text properties that are set, property x into column fx. */
    private static void insert(String table, AbstractDesignMeta meta) {
        StringBuilder columns = new StringBuilder();
        List<Object> values = new ArrayList<>();
        try {
            for (Map.Entry<String, Object> property : PropertyUtils.describe(meta).entrySet()) {
                if (property.getValue() instanceof String) {
                    columns.append(columns.length() == 0 ? "f" : ",f").append(property.getKey().toLowerCase());
                    values.add(property.getValue());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DB.execute(DBRoute.meta, "insert into " + table + " (" + columns + ") values (" + "?,".repeat(values.size() - 1) + "?)",
            values.toArray());
    }
}
