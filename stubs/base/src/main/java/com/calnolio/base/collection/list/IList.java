// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.scotty.BeamInfo;

import java.util.List;

/** An immutable list; beamed as a sequence of its elements. */
@SuppressWarnings("rawtypes")
public interface IList<T> extends ObjectIterable<T> {
	BeamInfo<IList> BEAM_INFO = BeamInfo.of(IList.class, 700, 10);

	@SafeVarargs
	static <T> IList<T> of(T... elements) {
		return new ListOf<>(List.of(elements));
	}

	static <T> IList<T> ofAll(Iterable<? extends T> elements) {
		WList<T> list = WList.of();
		list.injectAll(elements);
		return new ListOf<>(list.elements);
	}

	T get(int index);

	int size();

	default boolean isEmpty() {
		return size() == 0;
	}
}
