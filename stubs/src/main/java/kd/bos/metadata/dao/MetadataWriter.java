// Stand-in for the host's kd.bos.metadata.dao.MetadataWriter: turns metadata into design records and writes them.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.upgrade.StandUpgradeStrategy;

public class MetadataWriter {
    public MetadataWriter(String modelType) {
    }

    protected List<AbstractDesignMeta> convertToDesignMeta(AbstractMetadata[] metas) {
        return new ArrayList<>();
    }

    protected StandUpgradeStrategy getUpgradeStrategy() {
        return null;
    }

    protected String getAppGroup() {
        return null;
    }

    protected void batchDeleteDesignMeta(IDataEntityType type, List<AbstractDesignMeta> metas) {
    }

    protected void batchSaveDesignMeta(IDataEntityType type, List<AbstractDesignMeta> metas) {
    }

    protected void deleteDesignMeta(AbstractDesignMeta meta) {
    }

    protected void saveDesignMeta(AbstractDesignMeta meta) {
    }
}
