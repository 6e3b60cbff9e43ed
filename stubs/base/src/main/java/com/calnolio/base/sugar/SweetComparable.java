// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.sugar;

/** A comparable value. */
public interface SweetComparable<T> extends Comparable<T> {
}
