/*
 * A short caller of the library: builds one employee input from DynamicObjects and a small org
 * tree in the structure stand-in, evaluates a few conditions through SceneObject and prints each
 * result. Run with: mvn -q compile exec:java
 */
package kd.hr.bree.example;

import java.util.GregorianCalendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.hr.bree.common.model.SceneObject;
import kd.hr.hbp.business.servicehelper.AdminOrgStructService;

public class SceneExample {

    public static void main(String[] args) {
        // Registers HQ (id 1, parent 0) with SALES (id 2) under it; the org condition at the end
        // walks this chain.
        AdminOrgStructService.addOrg(1L, "HQ", 0L);
        AdminOrgStructService.addOrg(2L, "SALES", 1L);
        DataEntityType orgType = new DataEntityType(AdminOrgStructService.ADMIN_ORG_ENTITY,
                new FieldProp("id"), new FieldProp("number"));
        // The row's id 2 matches the registered SALES node.
        DynamicObject sales = new DynamicObject(orgType);
        sales.set("id", 2L);
        sales.set("number", "SALES");

        DataEntityType employeeType = new DataEntityType("employee", new FieldProp("id"), new FieldProp("name"),
                new FieldProp("age"), new FieldProp("regular"), new FieldProp("hiredate"),
                new BasedataProp("org", AdminOrgStructService.ADMIN_ORG_ENTITY));
        DynamicObject employee = new DynamicObject(employeeType);
        employee.set("id", 100L);
        employee.set("name", "Li Lei");
        employee.set("age", 30);
        employee.set("regular", true);
        // GregorianCalendar months count from zero, so month 2 makes this 15 March 2021.
        employee.set("hiredate", new GregorianCalendar(2021, 2, 15).getTime());
        employee.set("org", sales);

        SceneObject scene = new SceneObject();
        // Condition paths start with this key "emp", then the entity name "employee", then the
        // property.
        scene.getInputParams().put("emp", employee);
        scene.putTargetValue("probationEnd", "2021-09-15");

        // The last argument says where the right value comes from: "2" uses it as written, "1"
        // reads it from the input params, as the target comparison below does with the hire date
        // path.
        print("name == 'Li Lei'", scene.getStringValue("emp.employee.name", RuleOperatorEnum.EQUAL.getValue(), "Li Lei", "2"));
        print("age >= 18", scene.getNumberValue("emp.employee.age", RuleOperatorEnum.GREATER_OR_EQUAL.getValue(), "18", "2"));
        print("regular == true", scene.getBooleanValue("emp.employee.regular", RuleOperatorEnum.EQUAL.getValue(), true, "2"));
        // At the shorter "yyyy-MM" format, 15 March 2021 and "2021-03" fall in the same month, so
        // this prints true.
        print("hire month == 2021-03", scene.getDateResult("emp.employee.hiredate", RuleOperatorEnum.EQUAL.getValue(), "2",
                "2021-03", "yyyy-MM-dd", "yyyy-MM"));
        // Target "probationEnd", 15 September 2021, compared by day with the 15 March hire date,
        // prints true.
        print("target probationEnd > hire date", scene.getDateResultForTarget("probationEnd",
                RuleOperatorEnum.GREATER_THAN.getValue(), "1", "emp.employee.hiredate", "yyyy-MM-dd", "yyyy-MM-dd"));
        // The employee's org SALES sits under HQ in the registered tree, so this prints true.
        print("org is or under HQ", scene.getAdminOrgValue("emp.employee.org.number", RuleOperatorEnum.IS_OR_IS_SUB.getValue(),
                "HQ", "2"));
    }

    /**
     * Writes one "condition: result" line per call.
     */
    private static void print(String condition, Object result) {
        System.out.println(condition + ": " + result);
    }
}
