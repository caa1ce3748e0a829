/*
 * Holds two final values and compares pairs by both values, treating nulls as equal to each other;
 * the hash is computed once in the constructor and returned as is.
 */
package com.brilabex.aura.utils;

import java.util.Objects;

public class Pair<T, U> {

    private final T first;
    private final U second;
    private final transient int hash;

    public Pair(T first, U second) {
        this.first = first;
        this.second = second;
        // A null side adds 0; for example, hashes 2 and 5 give 2*31+5 = 67.
        hash = (this.first == null ? 0 : this.first.hashCode() * 31) + (this.second == null ? 0 : this.second.hashCode());
    }

    public T getFirst() {
        return first;
    }

    public U getSecond() {
        return second;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }
}
