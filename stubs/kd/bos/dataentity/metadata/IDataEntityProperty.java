/*
 * Stand-in for the platform's entity property, which no registry serves: the one member this
 * project calls.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
