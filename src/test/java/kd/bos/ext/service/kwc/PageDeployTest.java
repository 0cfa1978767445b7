/*
 * Drives KWCPageDeployServiceImpl with page XML built by page(), one batch per deploy call. It
 * then reads back what was stored: form metadata through MetadataDao, and business units and
 * config rows through SQL on DBRoute.meta. The tests cover batch error joining, each validation
 * code, and version handling with failOnLowVersion on and off. They also cover refusal to
 * overwrite foreign or non-page forms, extension pages, the choice of business unit, mutex locking
 * and rollback of a half-written save. page and deployOne are static so other tests can reuse
 * them.
 */
package kd.bos.ext.service.kwc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kwcform.KWCFormAp;
import kd.bos.mutex.DataMutex;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.service.metadata.MetadataDeployFile;
import kd.bos.service.metadata.MetadataDeployResult;

class PageDeployTest {

    /** A page of app kwcapp by kdtest at version 1; name/value pairs add or replace attributes (null drops one), "body" gives the content. */
    static String page(String name, String... pairs) {
        // Map.of has no fixed order, so the four default attributes may come out in any order.
        // Only name is sure to follow them, and a pair for an existing key replaces its value in
        // place.
        Map<String, String> attrs = new LinkedHashMap<>(Map.of("masterLabel", "Test page", "app", "kwcapp", "isv", "kdtest", "version", "1"));
        attrs.put("name", name);
        String body = "";
        // Pairs are read two at a time, so an odd count fails with ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            if ("body".equals(pairs[i])) {
                body = pairs[i + 1];
            } else {
                attrs.put(pairs[i], pairs[i + 1]);
            }
        }
        StringBuilder xml = new StringBuilder("<Page");
        // Values are written as given, with no escaping. An empty string still yields the
        // attribute, as name="", while null leaves it out.
        attrs.forEach((k, v) -> xml.append(v == null ? "" : " " + k + "=\"" + v + "\""));
        return xml.append('>').append(body).append("</Page>").toString();
    }

    /**
     * Sends all the xmls in one deploy call, each as a MetadataDeployFile of its UTF-8 bytes, so a
     * single result covers the whole batch.
     */
    static MetadataDeployResult deploy(KWCPageDeployServiceImpl service, String... xmls) {
        List<MetadataDeployFile> files = new ArrayList<>();
        for (String xml : xmls) {
            MetadataDeployFile file = new MetadataDeployFile();
            file.setContentBytes(xml.getBytes(StandardCharsets.UTF_8));
            files.add(file);
        }
        return service.deploy(files);
    }

    /** The result of deploying one page, with failOnLowVersion as given. */
    static CustomApiResult<?> deployOne(boolean failOnLowVersion, String xml) {
        KWCPageDeployServiceImpl service = new KWCPageDeployServiceImpl();
        service.getOption().setFailOnLowVersion(failOnLowVersion);
        deploy(service, xml);
        // Only the first per-file result is read, which matches the single file that deployOne
        // sends.
        return service.getUpdateResults().get(0);
    }

    /**
     * Reads back the saved form by its number, going from number to id and then to metadata in the
     * Form category.
     */
    static FormMetadata stored(String name) {
        return (FormMetadata) MetadataDao.readMeta(MetadataDao.getIdByNumber(name, MetaCategory.Form), MetaCategory.Form);
    }

    /**
     * Returns the business unit id linked to the form in t_devportal_unitrelform, or null when
     * there is no row; only the first row is read.
     */
    static String bizUnitOf(String name) {
        return DB.query(DBRoute.meta, "select fbizunit from t_devportal_unitrelform where fform = ?",
            new Object[] {MetadataDao.getIdByNumber(name, MetaCategory.Form)}, rs -> rs.next() ? rs.getString(1) : null);
    }

    @Test
    void deployPageSavesSeveralFilesAndJoinsTheFailuresWithTheirCodes() {
        // Both files of one batch are saved, and the second is stored at version 1, the default
        // that page gives.
        MetadataDeployResult saved = deploy(new KWCPageDeployServiceImpl(), page("kdtest_dp_one"), page("kdtest_dp_two"));
        assertTrue(saved.isSuccess());
        assertEquals(1, ((KWCFormAp) stored("kdtest_dp_two").getRootAp()).getVersion());

        // The batch mixes a file that is not XML, a redeploy of kdtest_dp_one at the same version,
        // a page of a foreign app and a new page.
        MetadataDeployResult failed = deploy(new KWCPageDeployServiceImpl(), "not xml", page("kdtest_dp_one"),
            page("kdtest_dp_three", "app", "otherapp"), page("kdtest_dp_four"));
        assertFalse(failed.isSuccess());
        // Only two failure lines appear, each ending in its code in parentheses. The same-version
        // redeploy under the default option adds no line, and the failures do not stop
        // kdtest_dp_four from being saved.
        String[] lines = failed.getErrorInfo().split(System.lineSeparator());
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith("(1002)"));
        assertTrue(lines[1].endsWith("(App.1004)"));
        assertNull(MetadataDao.getIdByNumber("kdtest_dp_three", MetaCategory.Form));
        assertEquals("Test page", DB.query(DBRoute.meta, "select fmasterlabel from t_dm_kwcconfig where fname = ? and fentitynumber = 'bos_devp_kwcpage'",
            new Object[] {"kdtest_dp_four"}, rs -> rs.next() ? rs.getString(1) : null));
    }

    /**
     * Each row gives an attribute and its value, or a body control, and then the expected code; an
     * empty CSV column arrives as null.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "name|         |                   |Page.1001",
        "name|kdtest_a_page_name_of_31_chars_|  |Page.1002",
        "name|kdtest-page  |                 |Page.1003",
        "masterLabel|  |                     |Page.1004",
        "app|          |                     |App.1001",
        "app|noapp     |                     |App.1002",
        "app|otherapp  |                     |App.1004",
        "parent|kdtest_no_such_parent |      |Parent.1000",
        "body|         |<control/>           |Control.1001",
        "body|         |<control name='9c'/> |Control.1002",
        "body|         |<control name='c'><propertys><property/></propertys></control>          |Property.1001",
        "body|         |<control name='c'><propertys><property name='p.q'/></propertys></control>|Property.1002"})
    void pagesFailingACheckAreNotSaved(String attr, String value, String control, String code) {
        // For attribute rows a null value becomes an empty string, so the first row deploys
        // name="" and expects Page.1001. Control rows wrap the control in regions/region/controls
        // and keep the default attributes.
        String xml = control == null ? page("kdtest_checked", attr, value == null ? "" : value)
            : page("kdtest_checked", "body", "<regions><region><controls>" + control + "</controls></region></regions>");
        assertEquals(code, deployOne(true, xml).getErrorCode());
        // A failed check leaves no form saved under the page name.
        assertNull(MetadataDao.getIdByNumber("kdtest_checked", MetaCategory.Form));
    }

    @Test
    void versionsSaveWhenHigherAndAreSkippedOrRefusedOtherwise() {
        // A new page answers with empty data. With failOnLowVersion off, the same or a lower
        // version still reports success with a message naming the versions, but the same-version
        // reply carries null data.
        assertEquals("", deployOne(true, page("kdtest_versions", "version", "2")).getData());
        CustomApiResult<?> same = deployOne(false, page("kdtest_versions", "version", "2"));
        CustomApiResult<?> lower = deployOne(false, page("kdtest_versions", "version", "1"));
        assertTrue(same.isStatus() && lower.isStatus());
        assertNull(same.getData());
        assertTrue(same.getMessage().contains("2") && lower.getMessage().contains("【1】") && lower.getMessage().contains("【2】"));
        // With the flag on, the same version gives Meta.1003 and a lower one gives Meta.1004;
        // afterwards version 3 saves and is the one stored.
        assertEquals("Meta.1003", deployOne(true, page("kdtest_versions", "version", "2")).getErrorCode());
        assertEquals("Meta.1004", deployOne(true, page("kdtest_versions", "version", "1")).getErrorCode());
        assertEquals("", deployOne(true, page("kdtest_versions", "version", "3")).getData());
        assertEquals(3, ((KWCFormAp) stored("kdtest_versions").getRootAp()).getVersion());
    }

    @Test
    void storedFormsThatAreNotKwcPagesOrOfAnotherDeveloperAreNotOverwritten() {
        // A form row of model BillFormModel under the page's number makes a deploy fail with
        // Meta.1001. A page saved by developer other refuses kdtest with Meta.1002.
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fmodeltype, fisv) values (?, ?, ?, ?)",
            new Object[] {"kdtest_bill_id", "kdtest_bill", "BillFormModel", "kdtest"});
        assertEquals("Meta.1001", deployOne(true, page("kdtest_bill", "version", "2")).getErrorCode());
        assertEquals("", deployOne(true, page("kdtest_others", "isv", "other", "app", "otherapp")).getData());
        assertEquals("Meta.1002", deployOne(true, page("kdtest_others", "version", "2")).getErrorCode());
    }

    @Test
    void anExtensionOfAParentPageGetsItsOwnIdAndStartsAtVersionZero() {
        // The base page is stored at version 5, so the check further down shows that saving an
        // extension leaves the parent's version alone.
        deployOne(true, page("kdtest_base", "version", "5"));
        String baseId = MetadataDao.getIdByNumber("kdtest_base", MetaCategory.Form);
        assertEquals("", deployOne(true, page("kdtest_base_ext", "parent", "kdtest_base")).getData());
        FormMetadata ext = stored("kdtest_base_ext");
        assertNotEquals(baseId, ext.getId());
        // The extension gets dev type 2, and both its parent id and its inherit path equal the
        // base page's id.
        assertEquals("2", ext.getDevType());
        assertEquals(baseId, ext.getParentId());
        assertEquals(baseId, ext.getInheritPath());
        assertEquals(5, ((KWCFormAp) stored("kdtest_base").getRootAp()).getVersion());
        // Deploying the extension again at the same version gives Meta.1003.
        assertEquals("Meta.1003", deployOne(true, page("kdtest_base_ext", "parent", "kdtest_base")).getErrorCode());

        // A parent stored only as a form design row of model BillFormModel gives Parent.1001. A
        // parent that also has an entity design row and form data with enableExtendProperty true
        // gets past that check and fails with Meta.1001.
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fmodeltype, fisv) values (?, ?, ?, ?)",
            new Object[] {"kdtest_fixed_id", "kdtest_fixed", "BillFormModel", "kdtest"});
        assertEquals("Parent.1001", deployOne(true, page("kdtest_fixed_ext", "parent", "kdtest_fixed")).getErrorCode());
        DB.execute(DBRoute.meta, "insert into t_meta_entitydesign (fid, fnumber, fmodeltype, fisv) values (?, ?, ?, ?)",
            new Object[] {"kdtest_open_id", "kdtest_open", "BillFormModel", "kdtest"});
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fmodeltype, fisv, fentityid, fdata) values (?, ?, ?, ?, ?, ?)",
            new Object[] {"kdtest_open_id", "kdtest_open", "BillFormModel", "kdtest", "kdtest_open_id", "{\"@class\":\"kd.bos.metadata.form.FormAp\",\"enableExtendProperty\":true}"});
        assertEquals("Meta.1001", deployOne(true, page("kdtest_open_ext", "parent", "kdtest_open")).getErrorCode());
    }

    @Test
    void theBusinessUnitIsTheNamedOneElseTheStoredOneElseTheAppsFirst() {
        // KWCUNIT2 in upper case still resolves to kwcunit2_id. An unknown unit on a later version
        // keeps the stored unit, and a page that names none gets kwcunit1_id.
        deployOne(true, page("kdtest_units", "bizUnit", "KWCUNIT2"));
        assertEquals("kwcunit2_id", bizUnitOf("kdtest_units"));
        deployOne(true, page("kdtest_units", "version", "2", "bizUnit", "nosuchunit"));
        assertEquals("kwcunit2_id", bizUnitOf("kdtest_units"));
        deployOne(true, page("kdtest_units_first"));
        assertEquals("kwcunit1_id", bizUnitOf("kdtest_units_first"));
    }

    @Test
    void aPageLockedByAnotherUpdateGivesMutex1001() {
        // The deploy reports Mutex.1001 while this key is held: entity bos_devp_kwcconfig, group
        // default_netctrl, and the page name as object id.
        List<Map<String, Object>> lock = List.of(Map.of("entityKey", "bos_devp_kwcconfig", "groupId", "default_netctrl", "dataObjId", "kdtest_locked"));
        DataMutex mutex = DataMutex.create();
        assertTrue(mutex.batchrequire(lock).get("kdtest_locked"));
        try {
            assertEquals("Mutex.1001", deployOne(true, page("kdtest_locked")).getErrorCode());
        } finally {
            // Releasing in finally keeps a failed assertion from leaving the lock behind. The
            // deploy after it shows that the refused attempt left no lock of its own.
            mutex.batchRelease(lock);
        }
        assertEquals("", deployOne(true, page("kdtest_locked")).getData());
    }

    @Test
    void aSaveFailingAtItsLastWriteLeavesNothingBehind() throws Exception {
        deployOne(true, page("kdtest_rollback", "bizUnit", "kwcunit1"));
        // Another transaction holds the page's config row, so the last write of the next save times out.
        try (Connection other = DB.open()) {
            other.setAutoCommit(false);
            other.createStatement().execute("update t_dm_kwcconfig set fmasterlabel = 'held' where fname = 'kdtest_rollback'");
            MetadataDeployResult result = deploy(new KWCPageDeployServiceImpl(), page("kdtest_rollback", "version", "2", "bizUnit", "kwcunit2"));
            // Rolling back the other transaction before asserting frees the row for the checks
            // that follow.
            other.rollback();
            assertFalse(result.isSuccess());
        }
        // The version, the business unit and the single row in t_meta_formdesign_l all match the
        // first save, so none of the failed save's earlier writes remained.
        assertEquals(1, ((KWCFormAp) stored("kdtest_rollback").getRootAp()).getVersion());
        assertEquals("kwcunit1_id", bizUnitOf("kdtest_rollback"));
        assertEquals(1, (int) DB.query(DBRoute.meta, "select count(*) from t_meta_formdesign_l where fid = ?",
            new Object[] {MetadataDao.getIdByNumber("kdtest_rollback", MetaCategory.Form)}, rs -> rs.next() ? rs.getInt(1) : 0));
    }
}
