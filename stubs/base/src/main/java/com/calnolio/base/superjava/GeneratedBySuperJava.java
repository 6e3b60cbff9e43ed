// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.superjava;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks code that the SuperJava tool generated. */
@Retention(RetentionPolicy.CLASS)
public @interface GeneratedBySuperJava {
}
