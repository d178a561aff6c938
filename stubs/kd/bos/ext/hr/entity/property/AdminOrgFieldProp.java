/*
 * Stand-in for the platform's admin-org field property, which no registry serves: query date "1"
 * looks the org up at the date held in the named date field.
 */
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class AdminOrgFieldProp extends BasedataProp {
    private final String queryDate;
    private final String dateField;

    public AdminOrgFieldProp(String name, String baseEntityId, String queryDate, String dateField) {
        super(name, baseEntityId);
        this.queryDate = queryDate;
        this.dateField = dateField;
    }

    public String getQueryDate() {
        return queryDate;
    }

    public String getDateField() {
        return dateField;
    }
}
