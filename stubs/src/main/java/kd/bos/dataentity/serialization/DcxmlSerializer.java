// Stand-in for the host's kd.bos.dataentity.serialization.DcxmlSerializer: reads and writes annotated objects as XML elements (attributes read as well).
package kd.bos.dataentity.serialization;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DcxmlSerializer extends DcSerializer {
    private final DcBinder binder;

    public DcxmlSerializer(DcBinder binder) {
        this.binder = binder;
    }

    public Object deserializeFromString(String xml, Object target) {
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = reader.read(new StringReader(xml));
            read(doc.getRootElement(), target);
            return target;
        } catch (DocumentException | SAXException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public String serializeToString(Object value, Object base) {
        Document doc = DocumentHelper.createDocument();
        write(doc.addElement(value.getClass().getSimpleName()), value);
        return doc.getRootElement().asXML();
    }

    @SuppressWarnings("unchecked")
    private void read(Element element, Object target) {
        List<Prop> props = props(target.getClass());
        boolean ignoreCase = binder.isIgnoreCase();
        for (Attribute attribute : element.attributes()) {
            Prop prop = find(props, attribute.getName(), ignoreCase);
            if (prop != null && prop.kind == Kind.SIMPLE && prop.setter != null) {
                prop.set(target, fromText(attribute.getValue(), prop.setter.getParameterTypes()[0]));
            }
        }
        for (Element child : element.elements()) {
            Prop prop = find(props, child.getName(), ignoreCase);
            if (prop == null) {
                continue;
            }
            if (prop.kind == Kind.SIMPLE) {
                if (prop.setter != null) {
                    prop.set(target, fromText(child.getText(), prop.setter.getParameterTypes()[0]));
                }
            } else if (prop.kind == Kind.COMPLEX) {
                Object value = prop.get(target);
                if (value == null) {
                    value = newItem(child, prop.getter.getReturnType());
                }
                read(child, value);
                prop.set(target, value);
            } else {
                List<Object> list = (List<Object>) prop.get(target);
                if (list == null) {
                    list = new ArrayList<>();
                    prop.set(target, list);
                }
                for (Element item : child.elements()) {
                    Object value = newItem(item, prop.itemType);
                    read(item, value);
                    list.add(value);
                }
            }
        }
    }

    private Object newItem(Element element, Class<?> fallback) {
        Map<String, String> attributes = new HashMap<>();
        for (Attribute attribute : element.attributes()) {
            attributes.put(attribute.getName(), attribute.getValue());
        }
        IDataEntityType type = binder.tryBindToType(element.getName(), attributes);
        if (type != null) {
            return type.createInstance();
        }
        try {
            return fallback.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(Element element, Object value) {
        for (Prop prop : props(value.getClass())) {
            Object propValue = prop.get(value);
            if (propValue == null) {
                continue;
            }
            Element child = element.addElement(prop.name);
            if (prop.kind == Kind.SIMPLE) {
                child.setText(toText(propValue));
            } else if (prop.kind == Kind.COMPLEX) {
                write(child, propValue);
            } else {
                for (Object item : (List<?>) propValue) {
                    write(child.addElement(item.getClass().getSimpleName()), item);
                }
            }
        }
    }
}
