// Stand-in for the host's kd.bos.openapi.common.result.OpenApiFile: a file sent to an OpenAPI endpoint.
package kd.bos.openapi.common.result;

public class OpenApiFile {
    private String fileName;
    private byte[] fileData;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }
}
