// Stand-in for the host's kd.bos.metadata.devportal.AppMetadata: an app, its developer and business units.
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppFunctionPacketElement;

public class AppMetadata {
    private String id;
    private String isv;
    private List<AppFunctionPacketElement> appFunctionPackets = new ArrayList<>();

    public AppMetadata(String id, String isv) {
        this.id = id;
        this.isv = isv;
    }

    public String getId() {
        return id;
    }

    public String getIsv() {
        return isv;
    }

    public List<AppFunctionPacketElement> getAppFunctionPackets() {
        return appFunctionPackets;
    }
}
