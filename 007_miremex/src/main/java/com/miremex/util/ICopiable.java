package com.miremex.util;

/**
 * A value that can be copied deeply: {@link CopiableSupport#copy(ICopiable)} knows how to copy
 * each kind.
 */
public interface ICopiable {
}
