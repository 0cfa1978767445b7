// Stand-in for the host's kd.bos.metadata.devportal.AppReader: reads apps and their business units from the stand-in's app tables.
package kd.bos.metadata.devportal;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppFunctionPacketElement;

public class AppReader {
    public static String getAppIdByNumber(String number) {
        return DB.query(DBRoute.meta, "select fid from t_meta_bizapp where fnumber = ?", new Object[] {number},
            rs -> rs.next() ? rs.getString(1) : null);
    }

    public static AppMetadata loadMeta(String appId, boolean fromCache) {
        AppMetadata app = DB.query(DBRoute.meta, "select fid, fisv from t_meta_bizapp where fid = ?", new Object[] {appId},
            rs -> rs.next() ? new AppMetadata(rs.getString(1), rs.getString(2)) : null);
        if (app != null) {
            DB.query(DBRoute.meta, "select fid, fnumber from t_meta_appfuncpacket where fappid = ? order by fseq", new Object[] {appId}, rs -> {
                while (rs.next()) {
                    app.getAppFunctionPackets().add(new AppFunctionPacketElement(rs.getString(1), rs.getString(2)));
                }
                return null;
            });
        }
        return app;
    }
}
