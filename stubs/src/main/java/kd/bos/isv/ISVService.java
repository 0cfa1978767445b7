// Stand-in for the host's kd.bos.isv.ISVService: whether a developer follows the standard rule, from kd.isv.standard.
package kd.bos.isv;

import java.util.Arrays;

public class ISVService {
    public static boolean hasStandardRule(String isv) {
        return Arrays.asList(System.getProperty("kd.isv.standard", "kd").split(",")).contains(isv);
    }
}
