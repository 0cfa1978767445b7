// Stand-in for the host's kd.bos.service.metadata.MetadataDeployFile: one file of a metadata deploy, read as UTF-8 text.
package kd.bos.service.metadata;

import java.nio.charset.StandardCharsets;

public class MetadataDeployFile {
    private byte[] contentBytes;

    public void setContentBytes(byte[] contentBytes) {
        this.contentBytes = contentBytes;
    }

    public String getContent() {
        return new String(contentBytes, StandardCharsets.UTF_8);
    }
}
