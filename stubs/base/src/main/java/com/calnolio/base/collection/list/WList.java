// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ObjectIterable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A list that grows. */
public final class WList<T> implements ObjectIterable<T> {
	final List<T> elements = new ArrayList<>();

	private WList() {
	}

	public static <T> WList<T> of() {
		return new WList<>();
	}

	public WList<T> inject(T element) {
		elements.add(element);
		return this;
	}

	public WList<T> injectAll(Iterable<? extends T> more) {
		more.forEach(elements::add);
		return this;
	}

	public T get(int index) {
		return elements.get(index);
	}

	public int size() {
		return elements.size();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@SuppressWarnings("unchecked")
	public T[] toArray(Class<T> type) {
		return elements.toArray((T[]) Array.newInstance(type, 0));
	}

	@Override
	public Iterator<T> iterator() {
		return elements.iterator();
	}

	@Override
	public String toString() {
		return elements.toString();
	}
}
