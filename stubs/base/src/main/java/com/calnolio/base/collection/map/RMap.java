// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.iterate.ObjectIterable;

/** A readable map: its entries, in the order they came. */
public interface RMap<K, V> extends ObjectIterable<RMap.Entry<K, V>> {

	V getOrNull(K key);

	/** A key and its value. */
	record Entry<K, V>(K key, V value) {
		public static <K, V> Entry<K, V> of(K key, V value) {
			return new Entry<>(key, value);
		}
	}
}
