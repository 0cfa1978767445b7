/*
 * Checks KWCDomainModelTypeService.updatePageMeta, which takes a page either from an OpenApiFile
 * or from a string. A first save succeeds, a repeat of its version is refused, and each bad
 * request gets its own error code. Pages are built with PageDeployTest.page.
 */
package kd.bos.ext.service.kwc;

import static kd.bos.ext.service.kwc.PageDeployTest.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;

class UpdatePageMetaTest {

    @Test
    void updatePageMetaSavesAPageFromAFileAndRefusesTheSameVersionAgain() {
        OpenApiFile file = new OpenApiFile();
        file.setFileData(page("kdtest_upm_page").getBytes(StandardCharsets.UTF_8));
        CustomApiResult<String> saved = new KWCDomainModelTypeService().updatePageMeta(file, null);
        assertTrue(saved.isStatus());
        // The second call passes the page as a string instead of a file, and the same version is
        // refused with Meta.1003.
        assertEquals("Meta.1003", new KWCDomainModelTypeService().updatePageMeta(null, page("kdtest_upm_page")).getErrorCode());
    }

    /**
     * Each row sets an optional system property, sends a content string and expects a code. The
     * codes are: prod environment 1007, narrowed kd.perm 1000, blank content 1001, over a million
     * characters 1008, unclosed tag 1002, empty name 1003, no isv 1004, foreign developer and app
     * 1005, and a name without the kdtest_ prefix that the others carry 1006.
     */
    static Stream<Arguments> requests() {
        return Stream.of(
            Arguments.of("env.type", "prod", page("kdtest_upm_req"), "1007"),
            Arguments.of("kd.perm", "bos_devp_element", page("kdtest_upm_req"), "1000"),
            Arguments.of(null, null, " ", "1001"),
            Arguments.of(null, null, page("kdtest_upm_req") + " ".repeat(1024 * 1024), "1008"),
            Arguments.of(null, null, "<Page name='kdtest_upm_req'", "1002"),
            Arguments.of(null, null, page(""), "1003"),
            Arguments.of(null, null, page("kdtest_upm_req", "isv", null), "1004"),
            Arguments.of(null, null, page("other_upm_req", "isv", "other", "app", "otherapp"), "1005"),
            Arguments.of(null, null, page("upm_req"), "1006"));
    }

    @ParameterizedTest
    @MethodSource("requests")
    void requestsThatCannotGiveAPageAreRefused(String property, String value, String content, String code) {
        // The property is set only for rows that give one, and it is cleared in finally so it
        // cannot leak into later rows.
        if (property != null) {
            System.setProperty(property, value);
        }
        try {
            assertEquals(code, new KWCDomainModelTypeService().updatePageMeta(null, content).getErrorCode());
        } finally {
            if (property != null) {
                System.clearProperty(property);
            }
        }
    }
}
