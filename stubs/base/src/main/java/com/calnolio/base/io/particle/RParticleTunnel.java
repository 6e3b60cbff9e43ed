// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.particle;

import com.calnolio.base.io.bytes.RByteTunnel;

/** A source of the particles (beamed objects) another tunnel carries. */
public interface RParticleTunnel extends RByteTunnel {
}
