/*
 * Tests the ctrlconfig dialog that edits a property's list of key/value rows. It is opened with
 * itemId, metaType, propertyName and a value, and btnok either closes it and hands those back to
 * the parent, or shows one error and stays open. Each returned row gains "_Type_" = "ConfigItem",
 * and the JSON text of the returned rows, opened again, yields the same rows.
 */
package kd.bos.ext.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

class CustomerCtrlConfigPluginTest {

    /** Opens the dialog with this value and clicks btnok. */
    private static FormView ok(Object value) {
        // The custom params must be set before FormView.open, since the dialog reads them while it
        // opens.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ctrlconfig");
        parameter.setCustomParam("itemId", "item1");
        parameter.setCustomParam("metaType", "KWC");
        parameter.setCustomParam("propertyName", "props");
        parameter.setCustomParam("value", value);
        FormView view = FormView.open(parameter);
        view.getControl("btnok").click();
        return view;
    }

    @Test
    void okReturnsTheRowsAndTheirJsonOpensTheSameRows() {
        FormView view = ok(List.of(Map.of("key", "color", "value", "red", "Description", "Colour"),
            Map.of("key", "size", "value", "10", "Description", "Size")));
        assertTrue(view.isClosed());
        Map<?, ?> returned = (Map<?, ?>) view.getReturnedData();
        assertEquals(List.of("item1", "KWC", "props"), List.of(returned.get("itemId"), returned.get("metaType"), returned.get("propertyName")));
        List<?> value = (List<?>) returned.get("value");
        assertEquals(List.of(Map.of("key", "color", "value", "red", "Description", "Colour", "_Type_", "ConfigItem"),
            Map.of("key", "size", "value", "10", "Description", "Size", "_Type_", "ConfigItem")), value);
        // The value may be given as a list or as its JSON string; both return equal rows.
        assertEquals(value, ((Map<?, ?>) ok(SerializationUtils.toJsonString(value)).getReturnedData()).get("value"));
    }

    @ParameterizedTest
    @CsvSource({"a, 属性名不允许重复。", "b, 属性名或属性值不允许为空。"})
    void aRepeatedKeyStopsBeforeABlankValueAndNothingIsReturned(String secondKey, String message) {
        // With secondKey "a" the second row both repeats a key and has a blank value, yet only the
        // repeat message appears, so that check comes first and stops the rest; with "b" only the
        // blank message appears.
        FormView view = ok(List.of(Map.of("key", "a", "value", "1"), Map.of("key", secondKey, "value", "")));
        assertEquals(List.of("error: " + message), view.getNotifications());
        assertNull(view.getReturnedData());
        assertFalse(view.isClosed());
    }

    @Test
    void withoutRowsTheParentGetsNoValue() {
        // With a null value the returned map has just the three identifying keys and no "value"
        // entry.
        FormView view = ok(null);
        assertTrue(view.isClosed());
        assertEquals(Set.of("itemId", "metaType", "propertyName"), ((Map<?, ?>) view.getReturnedData()).keySet());
    }
}
