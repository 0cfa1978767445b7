// Stand-in for the host's kd.bos.form.control.events.ClickListener: hears clicks on controls.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) {
    }
}
