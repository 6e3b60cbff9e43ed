// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.iterate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.function.Predicate;

/** Elements that can be iterated, mapped, filtered and joined. */
public interface ObjectIterable<T> extends Iterable<T> {

	@SafeVarargs
	static <T> ObjectIterable<T> of(T... elements) {
		return List.of(elements)::iterator;
	}

	default <R> ObjectIterable<R> map(Function<? super T, ? extends R> mapper) {
		List<R> result = new ArrayList<>();
		for (T element : this) {
			result.add(mapper.apply(element));
		}
		return result::iterator;
	}

	default ObjectIterable<T> filter(Predicate<? super T> predicate) {
		List<T> result = new ArrayList<>();
		for (T element : this) {
			if (predicate.test(element)) {
				result.add(element);
			}
		}
		return result::iterator;
	}

	default ObjectIterable<T> followedBy(ObjectIterable<? extends T> next) {
		List<T> result = new ArrayList<>();
		forEach(result::add);
		next.forEach(result::add);
		return result::iterator;
	}

	/** The elements' strings, separated by {@code separator}. */
	default String toString(String separator) {
		return toString("", separator, "");
	}

	/** The elements' strings between {@code prefix} and {@code suffix} (both always there), separated by {@code separator}. */
	default String toString(String prefix, String separator, String suffix) {
		StringJoiner joiner = new StringJoiner(separator, prefix, suffix);
		for (T element : this) {
			joiner.add(String.valueOf(element));
		}
		return joiner.toString();
	}

	@Override
	Iterator<T> iterator();
}
