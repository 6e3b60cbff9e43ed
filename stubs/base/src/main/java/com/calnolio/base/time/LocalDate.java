// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamInfo;

/** A date; beamed as a particle, its ISO text (2024-01-31). */
public final class LocalDate {
	public static final BeamInfo<LocalDate> BEAM_INFO =
			BeamInfo.ofParticle(LocalDate.class, 700, 50, LocalDate::toString, LocalDate::parse);

	private final java.time.LocalDate date;

	private LocalDate(java.time.LocalDate date) {
		this.date = date;
	}

	/** Throws java.time.DateTimeException for a date that doesn't exist. */
	public static LocalDate of(int year, int month, int day) {
		return new LocalDate(java.time.LocalDate.of(year, month, day));
	}

	private static LocalDate parse(String text) {
		return new LocalDate(java.time.LocalDate.parse(text));
	}

	public int year() {
		return date.getYear();
	}

	public int month() {
		return date.getMonthValue();
	}

	public int day() {
		return date.getDayOfMonth();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LocalDate && date.equals(((LocalDate) o).date);
	}

	@Override
	public int hashCode() {
		return date.hashCode();
	}

	@Override
	public String toString() {
		return date.toString();
	}
}
