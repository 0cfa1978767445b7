// Stand-in for the host's kd.bos.dataentity.entity.LocaleString: texts by language; toString gives the current language's text.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public LocaleString() {
    }

    public LocaleString(String value) {
        setItem(RequestContext.get().getLang(), value);
    }

    @Override
    public void setItem(String langNumber, String value) {
        put(langNumber, value);
    }

    @Override
    public String toString() {
        String value = get(RequestContext.get().getLang());
        if (value == null) {
            value = get("GLang");
        }
        return value == null ? "" : value;
    }
}
