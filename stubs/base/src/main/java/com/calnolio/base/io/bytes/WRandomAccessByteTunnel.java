// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.bytes;

/** A sink of bytes whose content is only complete once it is closed. */
public interface WRandomAccessByteTunnel extends WByteTunnel {
}
