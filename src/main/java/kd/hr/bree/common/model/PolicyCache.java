/*
 * One policy that a scene evaluation matched, as kept in SceneObject's match roster. Two entries
 * with the same id are equal, so a policy matched twice stays in the roster once.
 */
package kd.hr.bree.common.model;

import java.util.Objects;

/**
 * 匹配到的策略
 */
public class PolicyCache {

    /**
     * 策略ID
     */
    private final Long id;

    /**
     * 策略编号
     */
    private final String number;

    public PolicyCache(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PolicyCache && Objects.equals(id, ((PolicyCache) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
