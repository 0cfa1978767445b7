/*
 * Checks KWCDomainModelTypeService.updateKwc, which registers a component bundle built by
 * ComponentBundles.bundle. The result is stored as element types, their entries, a control schema
 * and a KWC config row, which the test reads back with ComponentBundles.value. The bundle can
 * arrive as a string or as an OpenApiFile, and a higher version replaces what a lower one stored.
 * The second test covers the isv and permission refusals.
 */
package kd.bos.ext.service.kwc;

import static kd.bos.ext.service.kwc.ComponentBundles.bundle;
import static kd.bos.ext.service.kwc.ComponentBundles.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.OpenApiFile;

class UpdateKwcTest {
    /**
     * Lists, ordered and comma-joined, the model types that an element type number is registered
     * under.
     */
    private static final String TYPES = "select listagg(fapplynumber, ',') within group (order by fapplynumber) from t_dm_elementtype where fnumber = ?";
    /**
     * Gives the entries in fseq order as property:type, then the entry count, then the count of
     * entries that have a localized row. For example, 6 6 means six entries, each localized.
     */
    private static final String ENTRIES = "select listagg(e.fpropertynumber || ':' || e.ftype, ',') within group (order by e.fseq) || ' '"
        + " || count(*) || ' ' || count(l.fentryid) from t_dm_elementtypeentry e join t_dm_elementtype t on t.fid = e.fid"
        + " left join t_dm_elementtypeentry_l l on l.fentryid = e.fentryid where t.fnumber = ? and t.fapplynumber = 'BillFormModel'";

    @Test
    void updateKwcRegistersTheComponentUnderEachTargetModelAndAHigherVersionReplacesIt() {
        KWCDomainModelTypeService service = new KWCDomainModelTypeService();
        String v1 = bundle("t3upd", 1, "MobileBillFormModel", "<property name=\"on\" type=\"boolean\" defaultValue=\"true\"/>"
            + "<property name=\"size\" type=\"integer\" min=\"1\"/>");
        assertTrue(service.updateKwc(null, v1, null).isStatus());
        // Repeating v1 with the third argument false gives 1001, while the first call, with null,
        // succeeded.
        assertEquals("1001", service.updateKwc(null, v1, false).getErrorCode());

        String ap = "kdtest-kwcapp-t3updAp";
        // A target of MobileBillFormModel yields three registrations, and each has its localized
        // row.
        assertEquals("BaseFormModel,BillFormModel,MobileBillFormModel", value(TYPES, ap));
        assertEquals("3", value("select count(*) from t_dm_elementtype_l l join t_dm_elementtype t on t.fid = l.fid where t.fnumber = ?", ap));
        // Four fixed entries come before the bundle's properties; boolean maps to checkbox and
        // integer to integer.
        assertEquals("Key:text,Name:localetext,CtlSchemaInfo:ctlschema,ConfigData:configdata,on:checkbox,size:integer 6 6", value(ENTRIES, ap));
        assertEquals("kwcapp kdtest 1", value("select fmoduleid || ' ' || fisvid || ' ' || fversion from t_meta_ctlschema where fschemaid = 't3upd'"));
        assertEquals(v1, value("select fxml_tag from t_dm_kwcconfig where fname = 't3upd'"));

        OpenApiFile file = new OpenApiFile();
        // Version 2 comes as a file and replaces the entries, so size and on are gone and string
        // maps to text.
        file.setFileData(bundle("t3upd", 2, "MobileBillFormModel", "<property name=\"title\" type=\"string\"/>").getBytes());
        assertTrue(service.updateKwc(file, null, true).isStatus());
        assertEquals("Key:text,Name:localetext,CtlSchemaInfo:ctlschema,ConfigData:configdata,title:text 5 5", value(ENTRIES, ap));
        // The element types, the control schema row and the config row are each updated in place
        // rather than duplicated.
        assertEquals("3", value("select count(*) from t_dm_elementtype where fnumber = ?", ap));
        assertEquals("1 2", value("select count(*) || ' ' || max(fversion) from t_meta_ctlschema where fschemaid = 't3upd'"));
        assertEquals("1", value("select count(*) from t_dm_kwcconfig where fname = 't3upd'"));
    }

    @Test
    void updateKwcRefusesWithoutPermissionAndABlankOrForeignIsv() {
        KWCDomainModelTypeService service = new KWCDomainModelTypeService();
        String xml = bundle("t3isv", 1, "KWCFormModel", "");
        // A blank isv gives 1004, and a foreign isv is refused with a message naming both
        // developers. With kd.perm set to pc_devportal_main, the call gives 1000.
        assertEquals("1004", service.updateKwc(null, xml.replace("<isv>kdtest", "<isv>"), true).getErrorCode());
        assertEquals("控件isv值【other】和当前环境的开发商【kdtest】不一致，不允许上传控件。",
            service.updateKwc(null, xml.replace("<isv>kdtest", "<isv>other"), true).getMessage());
        System.setProperty("kd.perm", "pc_devportal_main");
        try {
            assertEquals("1000", service.updateKwc(null, xml, true).getErrorCode());
        } finally {
            System.clearProperty("kd.perm");
        }
    }
}
