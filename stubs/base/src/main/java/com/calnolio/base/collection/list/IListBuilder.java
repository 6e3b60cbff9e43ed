// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.list;

/** Collects elements for an {@link IList}. */
public final class IListBuilder<T> {
	private final WList<T> elements = WList.of();

	private IListBuilder() {
	}

	public static <T> IListBuilder<T> of() {
		return new IListBuilder<>();
	}

	public IListBuilder<T> injectAll(Iterable<? extends T> more) {
		elements.injectAll(more);
		return this;
	}

	public IList<T> build() {
		return IList.ofAll(elements);
	}
}
