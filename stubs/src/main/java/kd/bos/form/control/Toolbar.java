// Stand-in for the host's kd.bos.form.control.Toolbar: a toolbar; files uploaded through it reach its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class Toolbar extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** Files were uploaded into the temp file cache under these urls. */
    public void upload(Object[] urls) {
        for (UploadListener listener : uploadListeners) {
            listener.afterUpload(new UploadEvent(this, urls));
        }
    }
}
