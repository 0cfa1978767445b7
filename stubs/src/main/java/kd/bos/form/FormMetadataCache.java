// Stand-in for the host's kd.bos.form.FormMetadataCache: the cache of form layouts.
package kd.bos.form;

public class FormMetadataCache {
    public static void removeLocalCache(String number) {
    }
}
