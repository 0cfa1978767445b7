/*
 * Opens the config list form and uploads two bundles of component t3list through its toolbar, each
 * first saved to the temp file cache to get a url. Version 1 is accepted. Version 2 is rejected
 * because its boolean property has the default 1. The form therefore shows success, a refresh and
 * the error tip in that order, and the stored schema stays at version 1.
 */
package kd.bos.ext.service.kwc.plugin;

import static kd.bos.ext.service.kwc.ComponentBundles.bundle;
import static kd.bos.ext.service.kwc.ComponentBundles.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Toolbar;
import kd.bos.mvc.form.FormView;

class KWCConfigListPluginTest {

    @Test
    void uploadOnTheListDeploysTheBundleOrShowsWhyNot() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_kwcconfig");
        FormView view = FormView.open(parameter);
        for (String xml : new String[] {bundle("t3list", 1, "KWCFormModel", ""), bundle("t3list", 2, "KWCFormModel", "<property name=\"b\" type=\"boolean\" defaultValue=\"1\"/>")}) {
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("c.xml", new ByteArrayInputStream(xml.getBytes()), 60);
            ((Toolbar) view.getControl("toolbarap")).upload(new Object[] {url});
        }
        assertEquals(Arrays.asList("success: ok.", "operation: refresh", "tip: 属性名称（name）值（b）的默认值必须是true或者false。"), view.getNotifications());
        assertEquals("1", value("select max(fversion) from t_meta_ctlschema where fschemaid = 't3list'"));
    }
}
