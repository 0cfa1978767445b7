// Stand-in for the host's kd.bos.metadata.upgrade.UpgradeHelper: the entity type of design records under an upgrade strategy.
package kd.bos.metadata.upgrade;

import kd.bos.dataentity.metadata.IDataEntityType;

public class UpgradeHelper {
    public static IDataEntityType getDataEntityType(IDataEntityType type, StandUpgradeStrategy strategy, String appGroup) {
        return type;
    }
}
