// Stand-in for the host's kd.bos.dataentity.serialization.DcBinder: maps element names to entity types while deserializing.
package kd.bos.dataentity.serialization;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class DcBinder {
    private boolean ignoreCase;

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
        return null;
    }
}
