/*
 * The kinds of name segments. A name-segment id is a segment's key and an id joined by "#", for
 * example "namestyle#fullname"; decodeNameSegId splits it back into the two.
 */
package kd.bos.ext.form.control.events;

/**
 * 名称分段
 */
public enum NameSegEnum {
    /** 名称样式 */
    NS_NAME_STYLE("namestyle");

    private final String key;

    NameSegEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * @param nameSegId 名称分段标识
     * @return 分段key和标识；空值时为 null
     */
    public static String[] decodeNameSegId(String nameSegId) {
        if (nameSegId == null || nameSegId.isEmpty()) {
            return null;
        }
        return nameSegId.split("#", 2);
    }
}
