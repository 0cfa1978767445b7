// Stand-in for the host's kd.bos.kingscript.api.ScriptLibService: the script SDK service of an app.
package kd.bos.kingscript.api;

public interface ScriptLibService {
    Object uploadLib();
}
