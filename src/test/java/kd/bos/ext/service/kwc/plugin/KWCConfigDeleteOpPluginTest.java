/*
 * Checks that the delete operation on bos_devp_kwcconfig removes a deployed component's element
 * types, their entries and its schema rows only once no config row named t3del is left. It also
 * checks that both model types then stop giving the element type. All the counts are read with one
 * query and compared as a single string.
 */
package kd.bos.ext.service.kwc.plugin;

import static kd.bos.ext.service.kwc.ComponentBundles.bundle;
import static kd.bos.ext.service.kwc.ComponentBundles.deploy;
import static kd.bos.ext.service.kwc.ComponentBundles.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class KWCConfigDeleteOpPluginTest {
    private static final String[] MODEL_TYPES = {"KWCFormModel", "MobileFormModel"};
    /**
     * Gives three counts joined by spaces: element type rows numbered kdtest-kwcapp-t3delAp, their
     * entry rows, and t3del schema rows that have a joined t_meta_ctlschema_l row. '0 0 0' means
     * all are gone.
     */
    private static final String LEFT = "select (select count(*) from t_dm_elementtype t where fnumber = 'kdtest-kwcapp-t3delAp') || ' '"
        + " || (select count(*) from t_dm_elementtypeentry e join t_dm_elementtype t on t.fid = e.fid where t.fnumber = 'kdtest-kwcapp-t3delAp') || ' '"
        + " || (select count(*) from t_meta_ctlschema s join t_meta_ctlschema_l l on l.fid = s.fid where s.fschemaid = 't3del')";

    @Test
    void deleteRemovesTheComponentsElementTypesAndSchemaAndDropsTheCachedModelTypes() throws Exception {
        deploy(bundle("t3del", 1, String.join(",", MODEL_TYPES), "<property name=\"p\" type=\"string\"/>"));
        // Adds a second config row by hand, with key -3 and the same name as the deployed bundle.
        DB.execute(DBRoute.meta, "insert into t_dm_kwcconfig(fid,fname,fisv,fmoduleid,fentitynumber) values(?,?,?,?,?)",
            new Object[] {-3L, "t3del", "kdtest", "kwcapp", "bos_devp_kwcpage"});
        for (String modelType : MODEL_TYPES) {
            assertNotNull(DomainModelTypeFactory.getDomainModelType(modelType, true).getElementType("kdtest-kwcapp-t3delAp"));
        }

        // Deleting only the hand-made row must leave everything in place: 2 element types, 10
        // entries and 1 schema row.
        OperationServiceHelper.executeOperation("delete", "bos_devp_kwcconfig", new Object[] {-3L});
        assertEquals("2 10 1", value(LEFT));

        // The test never sets the remaining row's key, so it is looked up by name. Deleting that
        // row must clear every count and the row itself.
        OperationServiceHelper.executeOperation("delete", "bos_devp_kwcconfig",
            new Object[] {Long.valueOf(value("select fid from t_dm_kwcconfig where fname = 't3del'"))});
        assertEquals("0 0 0", value(LEFT));
        assertNull(value("select fid from t_dm_kwcconfig where fname = 't3del'"));
        for (String modelType : MODEL_TYPES) {
            assertNull(DomainModelTypeFactory.getDomainModelType(modelType, true).getElementType("kdtest-kwcapp-t3delAp"));
        }
    }
}
