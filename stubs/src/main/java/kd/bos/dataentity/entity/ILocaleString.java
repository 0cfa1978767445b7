// Stand-in for the host's kd.bos.dataentity.entity.ILocaleString: a text per language number.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    void setItem(String langNumber, String value);
}
