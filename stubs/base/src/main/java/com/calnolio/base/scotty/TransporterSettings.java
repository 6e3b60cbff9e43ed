// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

/** How a transporter writes: the format version and the encoding. */
public final class TransporterSettings {
	/** The format version written into the data. */
	public enum Version { V1, V2, V3, V4, V5, V6, V7, V8, V9 }

	/** BINARY or JSON; a materializer reads both. */
	public enum Encoding { BINARY, JSON }

	public final Version version;
	public final Encoding encoding;

	private TransporterSettings(Version version, Encoding encoding) {
		this.version = version;
		this.encoding = encoding;
	}

	public static TransporterSettings of(Version version, Encoding encoding) {
		return new TransporterSettings(version, encoding);
	}
}
