// Stand-in for the host's kd.bos.metadata.upgrade.StandUpgradeStrategy: the standard way design records are upgraded.
package kd.bos.metadata.upgrade;

public class StandUpgradeStrategy {
}
