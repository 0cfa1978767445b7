/*
 * Checks that MapControlAp's control map holds id, type "mapcontrol" and the grow value under
 * "gr", adds showSearchBox only when it is true, and that its runtime control is a MapControl.
 */
package kd.bos.ext.metadata.form.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bos.ext.form.control.MapControl;

class MapControlApTest {

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void createControlGivesTheSearchBoxOnlyWhenItIsOn(boolean showSearchBox) {
        MapControlAp ap = new MapControlAp();
        ap.setKey("map1");
        ap.setGrow(3);
        ap.setShowSearchBox(showSearchBox);
        // Copied into a HashMap because Map.of is immutable and the true case must add a key.
        Map<String, Object> expected = new HashMap<>(Map.of("id", "map1", "type", "mapcontrol", "gr", 3));
        if (showSearchBox) {
            expected.put("showSearchBox", true);
        }
        assertEquals(expected, ap.createControl());
        assertInstanceOf(MapControl.class, ap.createRuntimeControl());
    }
}
