/*
 * Holds two values fixed at construction, with of() as a shorthand for the constructor; equals,
 * hashCode and toString combine both components, so a pair can serve as a hash map key.
 */
package com.miremex.engine;

/**
 * Immutable pair of two values. Equality and hash use both components, and either may be null.
 */
public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public int hashCode() {
        // Same scheme as Arrays.hashCode over two elements, with null counting as 0: component
        // hashes 1 and 2 give 31 * (31 + 1) + 2 = 994.
        int result = 31 + (first == null ? 0 : first.hashCode());
        return 31 * result + (second == null ? 0 : second.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes exactly means a subclass instance never equals a plain Pair holding
        // the same values.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return java.util.Objects.equals(first, other.first) && java.util.Objects.equals(second, other.second);
    }

    @Override
    public String toString() {
        // For example, Pair.of(1, null) prints as "(1, null)".
        return "(" + first + ", " + second + ")";
    }
}
