/*
 * Tests that binding the name-segment fields firstname and lastname builds a full name from the
 * seeded name style, writing it into the multi-language fullname and the plain sortname. The style
 * decides which languages get written and whether fullname stays enabled. A row the model does not
 * track is left untouched.
 */
package kd.bos.ext.metadata.form.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class NameSegTextFieldEditTest {
    private DynamicObject row;

    /**
     * Opens the example's form namefield; on its tracked row (or an untracked one) sets Zhang San, old texts of fullname and
     * the seeded name style of this id for both names, then binds the segment fields firstname and lastname.
     */
    private FormView bind(long styleId, boolean tracked) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("namefield");
        FormView view = FormView.open(parameter);
        // The tracked row is the model's own data entity; the untracked one is a new instance of
        // the same type.
        row = tracked ? view.getModel().getDataEntity() : view.getModel().getDataEntity().getDataEntityType().createInstance();
        row.set("firstname", "San");
        row.set("lastname", "Zhang");
        LocaleString old = new LocaleString();
        // GLang is set as well, so the checks below show that binding drops it from fullname.
        old.putAll(Map.of("zh_CN", "old", "en_US", "old", "GLang", "old"));
        row.set("fullname", old);
        row.set("namestyle", BusinessDataServiceHelper.loadSingle(styleId, "cts_nameconfigformat"));
        // sortstyle points to the same style, so sortname is formatted by it as well.
        row.set("sortstyle", row.get("namestyle"));
        ((NameSegTextFieldEdit) view.getControl("firstname")).bindData(new BindingContext(row));
        ((NameSegTextFieldEdit) view.getControl("lastname")).bindData(new BindingContext(row));
        return view;
    }

    @Test
    void bindingWritesTheStyledNameIntoTheStyleLanguageAndAPlainName() {
        FormView view = bind(1001, true);
        // Style 1001 writes "ZhangSan" (last name first, no space) only into zh_CN, keeps en_US as
        // "old", drops GLang, and leaves fullname enabled.
        assertEquals(Map.of("zh_CN", "ZhangSan", "en_US", "old"), row.get("fullname"));
        assertTrue(view.isEnabled("fullname"));
        assertEquals("ZhangSan", row.get("sortname"));
    }

    @Test
    void aStyleRangingOverSeveralLanguagesWritesEachOfThemAndKeepsTheFieldEnabled() {
        FormView view = bind(1005, true);
        // Style 1005 writes "San Zhang" into both zh_CN and en_US.
        assertEquals(Map.of("zh_CN", "San Zhang", "en_US", "San Zhang"), row.get("fullname"));
        assertTrue(view.isEnabled("fullname"));
    }

    @ParameterizedTest
    @CsvSource({"1003, 'Zhang, San'", "1004, San Zhang"})
    void aStyleWithoutAUsableRangeWritesEveryLanguageAndDisablesTheField(long styleId, String name) {
        FormView view = bind(styleId, true);
        assertEquals(Map.of("zh_CN", name, "en_US", name), row.get("fullname"));
        assertFalse(view.isEnabled("fullname"));
    }

    @Test
    void aRowTheModelDoesNotTrackIsLeftAlone() {
        bind(1001, false);
        // All three old texts, GLang included, remain, and sortname is never set.
        assertEquals(Map.of("zh_CN", "old", "en_US", "old", "GLang", "old"), row.get("fullname"));
        assertNull(row.get("sortname"));
    }
}
