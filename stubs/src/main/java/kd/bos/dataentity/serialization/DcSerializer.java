// Stand-in for the host's kd.bos.dataentity.serialization.DcSerializer: the annotated properties of a class, and text conversion by the setter's type.
package kd.bos.dataentity.serialization;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public abstract class DcSerializer {

    enum Kind { SIMPLE, COMPLEX, COLLECTION }

    /** One serialized property: its element name, accessors and, for a collection, its item type. */
    static final class Prop {
        final String name;
        final Kind kind;
        final Method getter;
        final Method setter;
        final Class<?> itemType;

        Prop(String name, Kind kind, Method getter, Method setter, Class<?> itemType) {
            this.name = name;
            this.kind = kind;
            this.getter = getter;
            this.setter = setter;
            this.itemType = itemType;
        }

        Object get(Object owner) {
            try {
                return getter.invoke(owner);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object owner, Object value) {
            if (setter == null) {
                return;
            }
            try {
                setter.invoke(owner, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name + ": " + e.getCause(), e);
            }
        }
    }

    static List<Prop> props(Class<?> type) {
        List<Prop> props = new ArrayList<>();
        for (Method getter : type.getMethods()) {
            if (getter.getParameterCount() != 0) {
                continue;
            }
            SimplePropertyAttribute simple = getter.getAnnotation(SimplePropertyAttribute.class);
            ComplexPropertyAttribute complex = getter.getAnnotation(ComplexPropertyAttribute.class);
            CollectionPropertyAttribute collection = getter.getAnnotation(CollectionPropertyAttribute.class);
            String given = simple != null ? simple.name() : complex != null ? complex.name() : collection != null ? collection.name() : null;
            if (given == null) {
                continue;
            }
            String bean = getter.getName().replaceFirst("^(get|is)", "");
            String name = given.isEmpty() ? Introspector.decapitalize(bean) : given;
            Method setter = null;
            for (Method m : type.getMethods()) {
                if (m.getName().equals("set" + bean) && m.getParameterCount() == 1) {
                    setter = m;
                }
            }
            Kind kind = simple != null ? Kind.SIMPLE : complex != null ? Kind.COMPLEX : Kind.COLLECTION;
            props.add(new Prop(name, kind, getter, setter, collection == null ? null : collection.collectionItemPropertyType()));
        }
        return props;
    }

    static Prop find(List<Prop> props, String name, boolean ignoreCase) {
        for (Prop prop : props) {
            if (ignoreCase ? prop.name.equalsIgnoreCase(name) : prop.name.equals(name)) {
                return prop;
            }
        }
        return null;
    }

    static Object fromText(String text, Class<?> type) {
        try {
            if (type == String.class) {
                return text;
            } else if (type == int.class || type == Integer.class) {
                return Integer.valueOf(text.trim());
            } else if (type == long.class || type == Long.class) {
                return Long.valueOf(text.trim());
            } else if (type == boolean.class || type == Boolean.class) {
                return Boolean.valueOf(text.trim());
            } else if (type == LocaleString.class) {
                return new LocaleString(text);
            }
            return SerializationUtils.MAPPER.readValue(text, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String toText(Object value) {
        if (!(value instanceof LocaleString) && (value instanceof Map || value instanceof List)) {
            return SerializationUtils.toJsonString(value);
        }
        return value.toString();
    }
}
