/*
 * Pushes KWC controllers and their scripts through KWCControllerApiController.updateKWCController
 * and checks the stored controller config and ide_pluginscript rows. update and scripts are static
 * so other tests can reuse them; config and xml come from ControllerDeployTest. The tests cover a
 * first save followed by an in-place update, version refusals with their messages, and pushes
 * refused because a conflicting script already exists, after which nothing of the controller
 * remains.
 */
package kd.bos.ext.service.kwc;

import static kd.bos.ext.service.kwc.ControllerDeployTest.config;
import static kd.bos.ext.service.kwc.ControllerDeployTest.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class UpdateKWCControllerTest {
    static CustomApiResult<String> update(String xml, String ts) {
        // Passes null for the first and third arguments, so only the controller xml and its
        // TypeScript are given. With the third argument null, an equal version still fails, as a
        // test below shows.
        return new KWCControllerApiController().updateKWCController(null, xml, null, ts);
    }

    static DynamicObjectCollection scripts(String className) {
        // Reads ide_pluginscript rows by class name, which has the form isv.app.name, as in
        // kdtest.kwcapp.u5orders.
        return QueryServiceHelper.query("ide_pluginscript", null, new QFilter[] {new QFilter("classname", "=", className)});
    }

    @Test
    void updateDeploysTheControllerAndAddsThenUpdatesItsScript() {
        assertTrue(update(xml("u5orders", 1), "export const v = 1;").isStatus());
        assertEquals("/kdtest/kwcapp/u5orders", config("u5orders").get(0).getString("url"));
        DynamicObject script = scripts("kdtest.kwcapp.u5orders").get(0);
        // The fields are joined with | so one assertion checks isv, script type 30, the app id
        // kwcapp_id and the script text.
        assertEquals("kdtest|30|kwcapp_id|export const v = 1;", String.join("|", script.getString("isv"),
            script.getString("cbox_script_type"), script.getString("bizapp"), script.getString("script")));

        assertTrue(update(xml("u5orders", 2), "export const v = 2;").isStatus());
        DynamicObjectCollection rows = scripts("kdtest.kwcapp.u5orders");
        // There is still only one row: the second update changed the script in place instead of
        // adding another.
        assertEquals(1, rows.size());
        assertEquals("export const v = 2;", rows.get(0).getString("script"));
    }

    @Test
    void equalOrLowerVersionsFailWithTheFlagOn() {
        assertTrue(update(xml("u5ver", 2), "let a;").isStatus());
        CustomApiResult<String> equal = update(xml("u5ver", 2), "let a;");
        assertEquals("1099", equal.getErrorCode());
        assertEquals("已存在相同版本（版本号2）的脚本元数据，更新失败。请检查版本(属性version，正整数)值。", equal.getMessage());
        assertEquals("当前脚本元数据版本【1】低于已有版本【2】，更新失败。请检查版本(属性version，正整数)值。", update(xml("u5ver", 1), "let a;").getMessage());
    }

    @ParameterizedTest
    @CsvSource({"2001, 31, kdtest", "2002, 30, other"})
    void aRefusedPushRollsTheControllerBack(String code, String type, String isv) {
        // Each row seeds a script under the controller's class name that the push must refuse.
        // Type 31 gives 2001, and type 30 held by developer other gives 2002.
        String name = "u5push" + code;
        DynamicObject script = BusinessDataServiceHelper.newDynamicObject("ide_pluginscript");
        script.set("classname", "kdtest.kwcapp." + name);
        script.set("cbox_script_type", type);
        script.set("isv", isv);
        script.set("script", "old");
        SaveServiceHelper.save(new DynamicObject[] {script});

        assertEquals(code, update(xml(name, 1), "new").getErrorCode());
        // After the refusal no controller config is left, and the seeded script keeps its text
        // old.
        assertTrue(config(name).isEmpty());
        assertEquals("old", scripts("kdtest.kwcapp." + name).get(0).getString("script"));
    }
}
