// Stand-in for the host's kd.bos.name.util.NameUtil: the name styles (cts_nameconfigformat) of a country and the names made by their formats.
package kd.bos.name.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class NameUtil {
    /** A variable of a format: {field}. */
    private static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)}");
    private static final String STYLE = "cts_nameconfigformat";

    /** The style's format with each {field} replaced by the field's value (empty when it has none); null for an unknown style. */
    public static String getNameFormatStr(Long configFormatId, Map<String, String> dataEntity) {
        DynamicObject style = BusinessDataServiceHelper.loadSingle(configFormatId, STYLE);
        return style == null ? null : VARIABLE.matcher(style.getString("format"))
            .replaceAll(m -> Matcher.quoteReplacement(Objects.toString(dataEntity.get(m.group(1)), "")));
    }

    /** The country's default style, null when it has none. */
    public static Long getCountryDefaultNameStyleId(Long countryId) {
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(STYLE,
            new QFilter[] {new QFilter("country", "=", countryId), new QFilter("isdefault", "=", "1")}, "id", 1);
        return ids.isEmpty() ? null : (Long) ids.get(0);
    }

    /** The country's styles. */
    public static Set<Long> getCountryNameTextStyles(Long countryId) {
        Set<Long> ids = new LinkedHashSet<>();
        QueryServiceHelper.queryPrimaryKeys(STYLE, new QFilter[] {new QFilter("country", "=", countryId)}, "id", 0).forEach(id -> ids.add((Long) id));
        return ids;
    }

    /**
     * The parts of the style's format in order: {key: field, number: "variable"} or {key: text, number: "text"}; empty for an
     * unknown style. The options map is not read.
     */
    public static List<Map<String, Object>> getNameStyleConfig(Long nameStyleId, Map<String, Object> options) {
        List<Map<String, Object>> parts = new ArrayList<>();
        DynamicObject style = BusinessDataServiceHelper.loadSingle(nameStyleId, STYLE);
        String format = style == null ? "" : style.getString("format");
        Matcher m = VARIABLE.matcher(format);
        int end = 0;
        while (m.find()) {
            if (m.start() > end) {
                parts.add(Map.of("key", format.substring(end, m.start()), "number", "text"));
            }
            parts.add(Map.of("key", m.group(1), "number", "variable"));
            end = m.end();
        }
        if (end < format.length()) {
            parts.add(Map.of("key", format.substring(end), "number", "text"));
        }
        return parts;
    }
}
