// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The immutable list behind {@link IList}, equal to every IList of equal elements. */
final class ListOf<T> implements IList<T> {
	private final List<T> elements;

	ListOf(List<T> elements) {
		this.elements = Collections.unmodifiableList(new ArrayList<>(elements));
	}

	@Override
	public T get(int index) {
		return elements.get(index);
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public Iterator<T> iterator() {
		return elements.iterator();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ListOf && elements.equals(((ListOf<?>) o).elements);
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
