/*
 * Stand-in for the platform's entity type, which no registry serves: the entity number and its
 * declared properties.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DataEntityType(String name, IDataEntityProperty... properties) {
        this.name = name;
        for (IDataEntityProperty property : properties) {
            this.properties.add(property);
        }
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
