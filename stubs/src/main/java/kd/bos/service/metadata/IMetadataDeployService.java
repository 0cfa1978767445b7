// Stand-in for the host's kd.bos.service.metadata.IMetadataDeployService: what the metadata deploy tool calls for each kind of file.
package kd.bos.service.metadata;

import java.util.List;

public interface IMetadataDeployService {
    MetadataDeployResult deploy(List<MetadataDeployFile> fileList);
}
