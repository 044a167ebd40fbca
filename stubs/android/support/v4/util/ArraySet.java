// Stand-in for the Android support library's ArraySet (com.android.support), which no registry here serves.
package android.support.v4.util;

import java.util.HashSet;

/** A set of distinct elements. */
public class ArraySet<E> extends HashSet<E> {
}
