package kd.bos.ext.service.kwc;

import java.util.Arrays;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.metadata.MetadataDeployFile;
import kd.bos.service.metadata.MetadataDeployResult;

/** Component bundles of developer kdtest in app kwcapp, and what deploying them left in the database. */
public class ComponentBundles {

    /** A bundle with bare targets and loose attribute-style properties under one targetConfig of all its targets. */
    public static String bundle(String name, int version, String targets, String properties) {
        return "<KingdeeComponentBundle xmlns=\"urn:bos-ext-controls:component-bundle\"><name>" + name + "</name><app>kwcapp</app>"
            + "<masterLabel>" + name + "</masterLabel><isv>kdtest</isv><framework>lwc</framework><version>" + version + "</version><targets><target>"
            + targets.replace(",", "</target><target>") + "</target></targets><targetConfigs><targetConfig targets=\"" + targets + "\">"
            + properties + "</targetConfig></targetConfigs></KingdeeComponentBundle>";
    }

    /** The deploy tool's call: the flag stays off. */
    public static MetadataDeployResult deploy(String... contents) {
        return deploy(new KWCConfigDeployServiceImpl(), contents);
    }

    public static MetadataDeployResult deploy(KWCConfigDeployServiceImpl service, String... contents) {
        MetadataDeployFile[] files = new MetadataDeployFile[contents.length];
        for (int i = 0; i < contents.length; i++) {
            files[i] = new MetadataDeployFile();
            files[i].setContentBytes(contents[i].getBytes());
        }
        return service.deploy(Arrays.asList(files));
    }

    /** The first column of the first row, as text. */
    public static String value(String sql, Object... params) {
        return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getString(1) : null);
    }
}
