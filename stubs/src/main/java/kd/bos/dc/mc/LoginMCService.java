// Stand-in for the host's kd.bos.dc.mc.LoginMCService: the MC server's client; no MC server can be reached here, so a call fails.
package kd.bos.dc.mc;

import java.net.ConnectException;

import kd.bos.mc.webclient.WebClientFiles;

public class LoginMCService {
    public static LoginMCService create() {
        return new LoginMCService();
    }

    public void setWebClientFiles(WebClientFiles files) throws Exception {
        throw new ConnectException("no MC server to reach");
    }
}
