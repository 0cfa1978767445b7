/*
 * Settings of the module, read once from the bos-ext-controls.properties resource; metadata_url is
 * the namespace URI of component bundle XML.
 */
package kd.bos.ext.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * 扩展控件模块的配置
 */
public class ExtControlProperty {

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = ExtControlProperty.class.getResourceAsStream("/bos-ext-controls.properties")) {
            PROPERTIES.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @param key 配置项
     * @return 配置值，不存在时为 null
     */
    public static String get(String key) {
        return PROPERTIES.getProperty(key);
    }
}
