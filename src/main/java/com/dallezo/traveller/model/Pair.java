package com.dallezo.traveller.model;

import java.util.Objects;

/**
 * Two values carried together. Pairs with equal values are equal and hash alike, because the
 * trip store's LinkedHashMap is keyed by Pair&lt;Integer, String&gt; and looked up with new keys.
 */
public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first) ^ Objects.hashCode(second);
    }
}
