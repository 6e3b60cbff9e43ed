// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.set;

import java.util.ArrayList;
import java.util.List;

/** Collects elements for an {@link ISet}. */
public final class ISetBuilder<T> {
	private final List<T> elements = new ArrayList<>();

	private ISetBuilder() {
	}

	public static <T> ISetBuilder<T> of() {
		return new ISetBuilder<>();
	}

	public ISetBuilder<T> inject(T element) {
		elements.add(element);
		return this;
	}

	public ISet<T> build() {
		return ISet.ofAll(elements);
	}
}
