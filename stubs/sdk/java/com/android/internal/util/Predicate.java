// Stand-in for the framework's hidden interface com.android.internal.util.Predicate, which Fresco 1.3.0 calls.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
