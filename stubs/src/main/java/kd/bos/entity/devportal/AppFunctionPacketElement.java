// Stand-in for the host's kd.bos.entity.devportal.AppFunctionPacketElement: a business unit of an app.
package kd.bos.entity.devportal;

public class AppFunctionPacketElement {
    private String id;
    private String number;

    public AppFunctionPacketElement(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
