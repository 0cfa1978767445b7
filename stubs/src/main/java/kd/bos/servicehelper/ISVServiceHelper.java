// Stand-in for the host's kd.bos.servicehelper.ISVServiceHelper: the current developer, from kd.isv.
package kd.bos.servicehelper;

import kd.bos.entity.ISVInfo;

public class ISVServiceHelper {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("kd.isv", "kdtest"));
    }
}
