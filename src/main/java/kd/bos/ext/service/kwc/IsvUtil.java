/*
 * Tells whether an isv value matches the platform's standard isv rule, using
 * ISVService.hasStandardRule.
 */
package kd.bos.ext.service.kwc;

import kd.bos.isv.ISVService;

class IsvUtil {

    /**
     * 给定的 isv 值是否为金蝶标准 isv。
     * @param isv isv
     * @return 是否为金蝶标准 isv
     */
    public static boolean isKingdeeIsv(String isv) {
        return ISVService.hasStandardRule(isv);
    }
}
