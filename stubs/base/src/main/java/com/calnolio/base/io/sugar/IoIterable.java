// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.sugar;

import com.calnolio.base.collection.iterate.ObjectIterable;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

/** An iterable over a resource (a directory listing, say) that is closed after use. */
public interface IoIterable<T> extends ObjectIterable<T>, Closeable {

	/** Iterates over the given elements; closing runs the given action. */
	static <T> IoIterable<T> of(Iterable<T> elements, Closeable onClose) {
		return new IoIterable<>() {
			@Override
			public Iterator<T> iterator() {
				return elements.iterator();
			}

			@Override
			public void close() throws IOException {
				onClose.close();
			}
		};
	}
}
