/*
 * Checks KWCDomainModelTypeService.getISV. With default settings it succeeds with a one-entry map
 * naming developer kdtest, and with kd.perm narrowed it fails with 1000.
 */
package kd.bos.ext.service.kwc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;

class KwcIsvTest {

    @Test
    void kwcisvGivesTheCurrentDeveloper() {
        CustomApiResult<Map<String, Object>> result = new KWCDomainModelTypeService().getISV();
        assertTrue(result.isStatus());
        assertEquals(Map.of("isv", "kdtest"), result.getData());
    }

    @Test
    void kwcisvWithoutThePortalPermissionGives1000() {
        System.setProperty("kd.perm", "bos_devp_element");
        try {
            assertEquals("1000", new KWCDomainModelTypeService().getISV().getErrorCode());
        } finally {
            // The property is cleared in finally so that later tests run with it unset.
            System.clearProperty("kd.perm");
        }
    }
}
