/*
 * Stand-in for the upgrade framework's context, which the framework hands in to this library.
 * Only the member that the library calls is here.
 */
package se.elnolia.cello.aueframework.common;

/**
 * The context that the upgrade framework hands to the converter.
 */
public interface AueContext {

    /**
     * @param name
     *            the attribute's name
     * @return the attribute's value, or null when the context holds none
     */
    Object getAttribute(String name);
}
