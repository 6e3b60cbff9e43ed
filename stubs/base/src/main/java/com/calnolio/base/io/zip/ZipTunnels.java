// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.zip;

import com.calnolio.base.io.bytes.BufferTunnel;
import com.calnolio.base.io.bytes.ByteArrayTunnel;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives through java.util.zip. An entry's extra bytes are kept in an extra field of their own (header id
 * 0xCA1E), as java.util.zip drops or rewrites raw extra data that does not parse as extra fields.
 */
public final class ZipTunnels {
	private static final int EXTRA_ID = 0xCA1E;

	private ZipTunnels() {
	}

	/** Writes a zip archive to {@code base}. */
	public static WZipTunnel write(WByteTunnel base) {
		return new Writer(base);
	}

	/** Reads the zip archive in {@code base}. */
	public static RZipTunnel read(RByteTunnel base) throws IOException {
		return new Reader(base);
	}

	private static byte[] wrapExtra(byte[] extra) throws IOException {
		if (extra.length > 0xFFFF - 4) {
			throw new IOException("zip entry extra too long: " + extra.length + " bytes");
		}
		byte[] field = new byte[extra.length + 4];
		field[0] = (byte) EXTRA_ID;
		field[1] = (byte) (EXTRA_ID >> 8);
		field[2] = (byte) extra.length;
		field[3] = (byte) (extra.length >> 8);
		System.arraycopy(extra, 0, field, 4, extra.length);
		return field;
	}

	private static byte[] unwrapExtra(byte[] fields) {
		if (fields == null) {
			return null;
		}
		for (int offset = 0; offset + 4 <= fields.length; ) {
			int id = (fields[offset] & 0xFF) | (fields[offset + 1] & 0xFF) << 8;
			int size = (fields[offset + 2] & 0xFF) | (fields[offset + 3] & 0xFF) << 8;
			int start = offset + 4;
			if (start + size > fields.length) {
				return null;
			}
			if (id == EXTRA_ID) {
				return Arrays.copyOfRange(fields, start, start + size);
			}
			offset = start + size;
		}
		return null;
	}

	private static final class Writer implements WZipTunnel {
		private final ZipOutputStream zip;
		private final List<Entry> open = new ArrayList<>();

		Writer(WByteTunnel base) {
			zip = new ZipOutputStream(new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					base.write(new byte[] {(byte) b});
				}

				@Override
				public void write(byte[] bytes, int offset, int length) throws IOException {
					base.write(bytes, offset, length);
				}

				@Override
				public void flush() throws IOException {
					base.flush();
				}

				@Override
				public void close() throws IOException {
					base.close();
				}
			});
		}

		@Override
		public WZipEntry newEntry(String name) {
			Entry entry = new Entry(name);
			open.add(entry);
			return entry;
		}

		@Override
		public void close() throws IOException {
			for (Entry entry : new ArrayList<>(open)) {
				entry.close();
			}
			zip.close();
		}

		private final class Entry extends BufferTunnel implements WZipEntry {
			private final String name;
			private byte[] extra;

			Entry(String name) {
				this.name = name;
			}

			@Override
			public void extra(byte[] extra) {
				this.extra = extra == null ? null : extra.clone();
			}

			@Override
			protected void closed(byte[] content) throws IOException {
				open.remove(this);
				if (name.endsWith("/") && content.length > 0) {
					throw new IOException("zip directory entry '" + name + "' cannot have content");
				}
				ZipEntry entry = new ZipEntry(name);
				if (extra != null) {
					entry.setExtra(wrapExtra(extra));
				}
				zip.putNextEntry(entry);
				zip.write(content);
				zip.closeEntry();
			}
		}
	}

	private static final class Reader implements RZipTunnel {
		private final ZipInputStream zip;
		private ZipEntry pending;
		private boolean ended;

		Reader(RByteTunnel base) {
			zip = new ZipInputStream(new InputStream() {
				@Override
				public int read() throws IOException {
					byte[] one = new byte[1];
					for (int n; (n = base.read(one, 0, 1)) >= 0; ) {
						if (n == 1) {
							return one[0] & 0xFF;
						}
					}
					return -1;
				}

				@Override
				public int read(byte[] bytes, int offset, int length) throws IOException {
					return base.read(bytes, offset, length);
				}

				@Override
				public void close() throws IOException {
					base.close();
				}
			});
		}

		@Override
		public boolean hasNext() throws IOException {
			if (pending == null && !ended) {
				pending = zip.getNextEntry();
				ended = pending == null;
			}
			return pending != null;
		}

		@Override
		public RZipEntry next() throws IOException {
			if (!hasNext()) {
				throw new NoSuchElementException("no more zip entries");
			}
			ZipEntry entry = pending;
			pending = null;
			return new Entry(entry.getName(), unwrapExtra(entry.getExtra()), zip.readAllBytes());
		}

		@Override
		public void close() throws IOException {
			zip.close();
		}

		private static final class Entry extends ByteArrayTunnel implements RZipEntry {
			private final String name;
			private final byte[] extra;

			Entry(String name, byte[] extra, byte[] content) {
				super(content);
				this.name = name;
				this.extra = extra;
			}

			@Override
			public String name() {
				return name;
			}

			@Override
			public boolean isDirectory() {
				return name.endsWith("/");
			}

			@Override
			public byte[] extra() {
				return extra == null ? null : extra.clone();
			}
		}
	}
}
