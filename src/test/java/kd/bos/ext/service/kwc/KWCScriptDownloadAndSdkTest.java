/*
 * Checks the script endpoints of KWCControllerApiController once a controller has been pushed with
 * UpdateKWCControllerTest.update, using xml from ControllerDeployTest. downloadKWCScript returns a
 * document that holds the stored script, and pollKWCSdk lists the class names of an app's scripts.
 * Each test saves its own controller first, so the lookups that follow depend on that save
 * succeeding.
 */
package kd.bos.ext.service.kwc;

import static kd.bos.ext.service.kwc.ControllerDeployTest.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;

class KWCScriptDownloadAndSdkTest {
    @Test
    void downloadPublishesTheControllerScript() {
        assertTrue(UpdateKWCControllerTest.update(xml("k5down", 1), "export const k5 = 1;").isStatus());
        CustomApiResult<String> result = new KWCControllerApiController().downloadKWCScript("kwcapp", "k5down.ts");
        assertTrue(result.getData().contains("<script classname=\"kdtest.kwcapp.k5down\" isv=\"kdtest\" type=\"30\"><![CDATA[export const k5 = 1;]]>"));
        // A script name that was never deployed answers error code 2002, not an empty document.
        assertEquals("2002", new KWCControllerApiController().downloadKWCScript("kwcapp", "k5none.ts").getErrorCode());
    }

    @Test
    void pollGivesTheAppsScripts() {
        assertTrue(UpdateKWCControllerTest.update(xml("k5poll", 1), "export const p = 1;").isStatus());
        // An app with no deployed scripts gets error code 2002 instead of an empty list.
        assertTrue(((List<?>) new KWCControllerApiController().pollKWCSdk("kwcapp").getData()).contains("kdtest.kwcapp.k5poll"));
        assertEquals("2002", new KWCControllerApiController().pollKWCSdk("otherapp").getErrorCode());
    }
}
