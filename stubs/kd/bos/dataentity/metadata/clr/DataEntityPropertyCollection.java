/*
 * Stand-in for the platform's property collection, which no registry serves: the declared
 * properties of a type, by name and in declaration order.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty> {
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public void add(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    /**
     * Null when the type declares no property of that name.
     */
    public IDataEntityProperty get(String name) {
        return properties.get(name);
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return properties.values().iterator();
    }
}
