// Stand-in for the host's kd.bos.dataentity.serialization.ListDcxmlBinder: binds an element to the listed type of the same name.
package kd.bos.dataentity.serialization;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder extends DcBinder {
    private final List<IDataEntityType> types;

    public ListDcxmlBinder(boolean ignoreCase, List<IDataEntityType> types) {
        setIgnoreCase(ignoreCase);
        this.types = types;
    }

    @Override
    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
        for (IDataEntityType type : types) {
            if (isIgnoreCase() ? type.getName().equalsIgnoreCase(elementName) : type.getName().equals(elementName)) {
                return type;
            }
        }
        return null;
    }
}
