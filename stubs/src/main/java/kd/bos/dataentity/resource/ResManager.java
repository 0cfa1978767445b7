// Stand-in for the host's kd.bos.dataentity.resource.ResManager: gives the text itself, formatted with the args when any are given.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
