// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.iterate.ObjectIterable;

/** A readable set. */
public interface RSet<T> extends ObjectIterable<T> {
}
