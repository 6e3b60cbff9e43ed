// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.map;

import com.calnolio.base.scotty.BeamInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** A map that grows, in the order its keys came; beamed as a sequence of keys and values. */
@SuppressWarnings("rawtypes")
public final class WMap<K, V> implements RMap<K, V> {
	public static final BeamInfo<WMap> BEAM_INFO = BeamInfo.of(WMap.class, 700, 12);

	private final Map<K, V> entries = new LinkedHashMap<>();

	private WMap() {
	}

	public static <K, V> WMap<K, V> of() {
		return new WMap<>();
	}

	@Override
	public V getOrNull(K key) {
		return entries.get(key);
	}

	/** The value of {@code key}; where there is none, the supplier's value, which is injected first. */
	public V presentReturningValue(K key, Supplier<? extends V> absent) {
		return entries.computeIfAbsent(key, k -> absent.get());
	}

	public WMap<K, V> inject(K key, V value) {
		entries.put(key, value);
		return this;
	}

	@Override
	public Iterator<Entry<K, V>> iterator() {
		return entries.entrySet().stream().map(e -> Entry.of(e.getKey(), e.getValue())).iterator();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WMap && entries.equals(((WMap<?, ?>) o).entries);
	}

	@Override
	public int hashCode() {
		return entries.hashCode();
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
