/*
 * Stand-in for the platform's multi-select base data rows, which no registry serves: each row's
 * "fbasedataid" holds the base data DynamicObject or its id.
 */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
