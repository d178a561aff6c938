/*
 * Stand-in for the platform's base data property, which no registry serves: a field that refers
 * to a base data entity.
 */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    /**
     * The number of the referenced base data entity.
     */
    public String getBaseEntityId() {
        return baseEntityId;
    }
}
