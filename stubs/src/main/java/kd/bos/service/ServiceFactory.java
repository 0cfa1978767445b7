// Stand-in for the host's kd.bos.service.ServiceFactory: gives the platform service of a type.
package kd.bos.service;

import kd.bos.service.metadata.MetadataService;

public class ServiceFactory {
    /** The metadata service keeps no cache here (MetadataDao reads the design records each time), so it has nothing to drop. */
    private static final MetadataService METADATA_SERVICE = number -> {
    };

    public static Object getService(Class<?> type) {
        return type == MetadataService.class ? METADATA_SERVICE : null;
    }
}
