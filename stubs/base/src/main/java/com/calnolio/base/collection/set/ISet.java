// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.set;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/** An immutable set, in the order its elements came. */
public final class ISet<T> implements RSet<T> {
	private final Set<T> elements;

	private ISet(Set<T> elements) {
		this.elements = Collections.unmodifiableSet(elements);
	}

	public static <T> ISet<T> ofAll(Iterable<? extends T> elements) {
		Set<T> set = new LinkedHashSet<>();
		elements.forEach(set::add);
		return new ISet<>(set);
	}

	@Override
	public Iterator<T> iterator() {
		return elements.iterator();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ISet && elements.equals(((ISet<?>) o).elements);
	}

	@Override
	public int hashCode() {
		return elements.hashCode();
	}

	@Override
	public String toString() {
		return elements.toString();
	}
}
