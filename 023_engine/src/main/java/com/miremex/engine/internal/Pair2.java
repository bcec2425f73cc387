/*
 * Immutable two-value holder usable as a map key or set element: either slot may be null, and
 * equals and hashCode treat null slots the same way, so two pairs with equal or both-null parts
 * compare equal and hash alike.
 */
package com.miremex.engine.internal;

public final class Pair2<FIRST, SECOND> {

    private final FIRST first;
    private final SECOND second;

    public Pair2(final FIRST first, final SECOND second) {
        super();
        this.first = first;
        this.second = second;
    }

    public FIRST first() {
        return first;
    }

    public SECOND second() {
        return second;
    }

    @Override
    public String toString() {
        return "{" + first + "," + second + "}";
    }

    @Override
    public int hashCode() {
        // Example: a first part hashing to 2 and a second to 3 give 31 * (31 * 1 + 2) + 3 = 1026,
        // and a null slot contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // An exact class match is required; because Pair2 is final, this only rules out objects
        // that are not pairs.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Pair2<?, ?> other = (Pair2<?, ?>) obj;

        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }

        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public Object clone () throws CloneNotSupportedException {
        return super.clone();
    }
}
