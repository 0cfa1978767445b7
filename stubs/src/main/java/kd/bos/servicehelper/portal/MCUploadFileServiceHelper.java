// Stand-in for the host's kd.bos.servicehelper.portal.MCUploadFileServiceHelper: hands a file to MC, which keeps it at destPath/name under kd.mc.dir (default ./data/mc).
package kd.bos.servicehelper.portal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import kd.bos.portal.model.MCUploadFileInfo;

public class MCUploadFileServiceHelper {
    /** Writes the info's stream to destPath/name; false when it cannot. */
    public static boolean setWebClientFiles(MCUploadFileInfo info) {
        Path root = Path.of(System.getProperty("kd.mc.dir", "data/mc")).toAbsolutePath().normalize();
        Path file = root.resolve(info.getDestPath()).resolve(info.getName()).normalize();
        if (!file.startsWith(root)) {
            return false;
        }
        try {
            Files.createDirectories(file.getParent());
            Files.copy(info.getInputStream(), file, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
