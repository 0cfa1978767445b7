// Stand-in for the host's kd.bos.mutex.DataMutex: network locks on data objects, held in memory until released.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataMutex implements Closeable {
    /** The locks held, by entity, group and data id; any DataMutex may release them. */
    private static final Set<String> LOCKS = ConcurrentHashMap.newKeySet();

    public static DataMutex create() {
        return new DataMutex();
    }

    /** For each request's data id: true when it is now locked, false when it was locked already. */
    public Map<String, Boolean> batchrequire(List<Map<String, Object>> params) {
        Map<String, Boolean> results = new HashMap<>();
        for (Map<String, Object> param : params) {
            results.put((String) param.get("dataObjId"), LOCKS.add(key(param)));
        }
        return results;
    }

    public void batchRelease(List<Map<String, Object>> params) {
        for (Map<String, Object> param : params) {
            LOCKS.remove(key(param));
        }
    }

    private static String key(Map<String, Object> param) {
        return param.get("entityKey") + "/" + param.get("groupId") + "/" + param.get("dataObjId");
    }

    @Override
    public void close() throws IOException {
    }
}
