/*
 * Checks the public calls of NameControlUtil with fixed ids. Style 1002 gives 'John Smith'.
 * Country 86 has default style 1001 and text styles 1001 and 1004. Style 1003 is last name, a ', '
 * text, then first name. A map control keyed map1 becomes an id/type/gr map.
 */
package kd.bos.ext.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.ext.metadata.form.control.MapControlAp;

class NameControlUtilTest {

    @Test
    void thePublicCallsGiveTheSeededNameStyles() {
        assertEquals("John Smith", NameControlUtil.getNameFormatStr(1002L, Map.of("firstname", "John", "lastname", "Smith")));
        assertEquals(1001L, NameControlUtil.getCountryDefaultNameStyleId(86L));
        assertEquals(Set.of(1001L, 1004L), NameControlUtil.getCountryNameTextStyles(86L));
        assertEquals(List.of(Map.of("key", "lastname", "number", "variable"), Map.of("key", ", ", "number", "text"),
            Map.of("key", "firstname", "number", "variable")), NameControlUtil.getNameStyleConfig(1003L));
        MapControlAp ap = new MapControlAp();
        ap.setKey("map1");
        assertEquals(Map.of("id", "map1", "type", "mapcontrol", "gr", 1), NameControlUtil.controlApToMap("BillFormModel", ap));
        LocaleString text = new LocaleString();
        // The copy must drop the GLang entry and keep only zh_CN.
        text.putAll(Map.of("zh_CN", "张三", "GLang", "x"));
        assertEquals(Map.of("zh_CN", "张三"), NameControlUtil.copyILocaleString(text));
    }
}
