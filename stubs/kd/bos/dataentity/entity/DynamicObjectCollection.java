/*
 * Stand-in for the platform's entry row collection, which no registry serves.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
