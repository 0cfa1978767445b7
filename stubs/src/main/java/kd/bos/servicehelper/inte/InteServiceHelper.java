// Stand-in for the host's kd.bos.servicehelper.inte.InteServiceHelper: the enabled languages, from kd.langs.
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.api.EnabledLang;

public class InteServiceHelper {
    public static List<EnabledLang> getMultiLangEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        // Reads kd.langs here, not the host's language settings.
        for (String number : System.getProperty("kd.langs", "zh_CN,en_US").split(",")) {
            langs.add(new EnabledLang(number.trim()));
        }
        return langs;
    }
}
