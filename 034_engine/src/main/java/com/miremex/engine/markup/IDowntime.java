package com.miremex.engine.markup;

/**
 * A downtime block (maintenance or failures of a resource) that a material handling element's
 * descriptor starts and stops and whose times it measures.
 *
 * @param <T> the type of the agents the block serves
 */
public interface IDowntime<T> {
}
