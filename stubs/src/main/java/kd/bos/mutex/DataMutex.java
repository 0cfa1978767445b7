// Stand-in for the host's kd.bos.mutex.DataMutex: network locks on data objects.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataMutex implements Closeable {
    public static DataMutex create() {
        return new DataMutex();
    }

    public Map<String, Boolean> batchrequire(List<Map<String, Object>> params) {
        return new HashMap<>();
    }

    public void batchRelease(List<Map<String, Object>> params) {
    }

    @Override
    public void close() throws IOException {
    }
}
