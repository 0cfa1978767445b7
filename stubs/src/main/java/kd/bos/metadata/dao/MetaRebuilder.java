// Stand-in for the host's kd.bos.metadata.dao.MetaRebuilder: drops the runtime metadata built from design records.
package kd.bos.metadata.dao;

import kd.bos.metadata.upgrade.StandUpgradeStrategy;

public class MetaRebuilder {
    public MetaRebuilder(StandUpgradeStrategy strategy) {
    }

    public void delRuntimeMeta(String[] ids) {
    }
}
