/*
 * Tests how KWCControlAp turns its schema info and custom properties into a control map. When the
 * form's model type is KWCFormModel under a KWCFormAp root, the properties go under "props" with
 * region "region1"; otherwise they sit at the top level, as in CustomControlAp. With the
 * unknown-type flag on, a deployed schema id yields a new schema info object, while an undeployed
 * id keeps the control's own.
 */
package kd.bos.ext.metadata.form.control;

import static kd.bos.ext.service.kwc.ComponentBundles.bundle;
import static kd.bos.ext.service.kwc.ComponentBundles.deploy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kwcform.KWCFormAp;

class KWCControlApTest {

    /**
     * Builds control c1 with the unknown-type flag on, a schema of isv kdtest and module kwcapp,
     * and one custom property title = "T"; a null modelType leaves it without form metadata.
     */
    private static KWCControlAp<CustomControl> control(String schemaId, String modelType, FormAp root) {
        KWCControlAp<CustomControl> ap = new KWCControlAp<>();
        ap.setKey("c1");
        ap.setUnknowKWCType(true);
        CtlSchemaInfo info = new CtlSchemaInfo();
        info.setSchemaId(schemaId);
        info.setIsvId("kdtest");
        info.setModuleId("kwcapp");
        ap.setCtlSchemaInfo(info);
        ap.getCustomProperties().put("title", "T");
        if (modelType != null) {
            FormMetadata form = new FormMetadata();
            form.setModelType(modelType);
            form.setRootAp(root);
            ap.setFormMetadata(form);
        }
        return ap;
    }

    @Test
    void createControlInAKwcFormPutsTheCustomPropertiesUnderPropsWithTheRegistrysSchema() {
        // Deploying first makes t3ctl known, so the schema info can be rebuilt from it.
        deploy(bundle("t3ctl", 1, "KWCFormModel", ""));
        KWCControlAp<CustomControl> ap = control("t3ctl", "KWCFormModel", new KWCFormAp());
        Map<String, Object> ctl = ap.createControl();
        // The schema info is a new object with the same values, as the JSON below shows.
        assertNotSame(ap.getCtlSchemaInfo(), ctl.get("schemaInfo"));
        // Key order in the JSON is schemaInfo, id, type, region, props.
        assertEquals("{\"schemaInfo\":{\"schemaId\":\"t3ctl\",\"isvId\":\"kdtest\",\"moduleId\":\"kwcapp\"},\"id\":\"c1\",\"type\":\"kwccontrol\","
            + "\"region\":\"region1\",\"props\":{\"title\":\"T\"}}", SerializationUtils.toJsonString(ctl));
        // With the flag on, the UI type name is the plain class name.
        assertEquals("KWCControlAp", ap.getUITypeName());
    }

    @Test
    void theSchemaInfoComesFromTheRegistryElseTheKwcRowsElseTheControl() {
        deploy(bundle("t3reg", 1, "DynamicFormModel", ""), bundle("t3db", 1, "KWCFormModel", ""));
        // t3reg is deployed for DynamicFormModel and t3db for KWCFormModel; t3none is never
        // deployed.
        for (String schemaId : new String[] {"t3reg", "t3db", "t3none"}) {
            KWCControlAp<CustomControl> ap = control(schemaId, "DynamicFormModel", new FormAp());
            Map<String, Object> ctl = ap.createControl();
            assertEquals("T", ctl.get("title"));
            assertNull(ctl.get("props"));
            if ("t3none".equals(schemaId)) {
                assertSame(ap.getCtlSchemaInfo(), ctl.get("schemaInfo"));
            } else {
                assertNotSame(ap.getCtlSchemaInfo(), ctl.get("schemaInfo"));
                assertEquals(schemaId, ((CtlSchemaInfo) ctl.get("schemaInfo")).getSchemaId());
            }
        }
        // With the flag off and no form, the schema info is passed on as is, and the UI type name
        // is built as isv-app-nameAp, the same pattern as KingdeeComponentBundle.getApName:
        // "kdtest-kwcapp-t3dbAp".
        KWCControlAp<CustomControl> known = control("t3db", null, null);
        known.setUnknowKWCType(false);
        assertSame(known.getCtlSchemaInfo(), known.createControl().get("schemaInfo"));
        assertEquals("kdtest-kwcapp-t3dbAp", known.getUITypeName());
    }
}
