// Stand-in for the host's kd.bos.form.control.events.UploadListener: hears files uploaded through a control.
package kd.bos.form.control.events;

public interface UploadListener {
    void afterUpload(UploadEvent evt);
}
