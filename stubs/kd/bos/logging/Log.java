/*
 * Stand-in for the platform's logger, which no registry serves.
 */
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void error(String message, Throwable error);
}
