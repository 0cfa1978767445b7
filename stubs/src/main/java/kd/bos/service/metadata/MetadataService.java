// Stand-in for the host's kd.bos.service.metadata.MetadataService: the metadata service and its cache.
package kd.bos.service.metadata;

public interface MetadataService {
    void removeCache(String number);
}
