// Stand-in for the host's kd.bos.dataentity.entity.DataEntityBase: the base of data entities, holding the listeners that track a row's changes.
package kd.bos.dataentity.entity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class DataEntityBase {
    /** Created when the first listener is added; NameSegTextFieldEdit reads it by name. */
    private PropertyChangeSupport changes;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changes == null) {
            changes = new PropertyChangeSupport(this);
        }
        changes.addPropertyChangeListener(listener);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (changes != null) {
            changes.firePropertyChange(name, oldValue, newValue);
        }
    }
}
