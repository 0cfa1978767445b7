// Stand-in for the host's kd.bos.entity.plugin.support.util.ReflectionUtils: opens a field to reflection.
package kd.bos.entity.plugin.support.util;

import java.lang.reflect.Field;

public class ReflectionUtils {
    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
