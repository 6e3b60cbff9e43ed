// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import java.io.IOException;

/** Writes one value (a list element, a map key or value). */
@FunctionalInterface
public interface GenericWriter<T> {
	void write(ValueWriter writer, T value) throws IOException;
}
