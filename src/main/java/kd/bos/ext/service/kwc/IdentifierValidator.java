/*
 * Checks the names of pages, controls, properties and script controllers: an identifier starts
 * with an English letter and holds only English letters, digits and underscores.
 */
package kd.bos.ext.service.kwc;

import java.util.regex.Pattern;

class IdentifierValidator {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    /**
     * 是否为合规的标识：以英文字母开头，只包含英文字母、数字、下划线。
     * @param name 标识
     * @return null 或不合规时为 false
     */
    public static boolean isValidIdentifier(String name) {
        return name != null && IDENTIFIER.matcher(name).matches();
    }
}
