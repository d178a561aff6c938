package kd.hr.bree.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

/**
 * Builds entity types and DynamicObjects for the tests.
 */
public final class TestEntities {
    private TestEntities() {
    }

    /**
     * A type whose properties are given as plain field names or as property objects.
     */
    public static DataEntityType type(String name, Object... properties) {
        IDataEntityProperty[] props = new IDataEntityProperty[properties.length];
        for (int i = 0; i < properties.length; i++) {
            props[i] = properties[i] instanceof String ? new FieldProp((String) properties[i]) : (IDataEntityProperty) properties[i];
        }
        return new DataEntityType(name, props);
    }

    public static DynamicObject dy(DataEntityType type, Object... nameValues) {
        DynamicObject obj = new DynamicObject(type);
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        return obj;
    }
}
