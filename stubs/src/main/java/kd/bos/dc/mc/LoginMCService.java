// Stand-in for the host's kd.bos.dc.mc.LoginMCService: the MC server's client.
package kd.bos.dc.mc;

import kd.bos.mc.webclient.WebClientFiles;

public class LoginMCService {
    public static LoginMCService create() {
        return new LoginMCService();
    }

    public void setWebClientFiles(WebClientFiles files) throws Exception {
    }
}
