// Stand-in for com.calnolio.file (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.file;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/** Tunnels that read and write files. */
public final class FileTunnels {

	private FileTunnels() {
	}

	/** Reads the file; one that cannot be opened (missing, say) throws with the java.nio exception as cause. */
	public static RRandomAccessByteTunnel read(FilePath file) throws OpenTunnelFailedException {
		FileChannel channel;
		try {
			channel = FileChannel.open(file.path, StandardOpenOption.READ);
		} catch (IOException e) {
			throw new OpenTunnelFailedException("could not open file " + file, e);
		}
		return new RRandomAccessByteTunnel() {
			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				return channel.read(ByteBuffer.wrap(buffer, offset, length));
			}

			@Override
			public long size() throws IOException {
				return channel.size();
			}

			@Override
			public long position() throws IOException {
				return channel.position();
			}

			@Override
			public void position(long position) throws IOException {
				channel.position(position);
			}

			@Override
			public void close() throws IOException {
				channel.close();
			}
		};
	}

	/**
	 * Writes the file, creating missing parent directories. An existing file is only overwritten when the callback
	 * says so, else FileAlreadyExistsException is thrown.
	 */
	public static WRandomAccessByteTunnel create(FilePath file, ShallOverwriteFileCallback callback) throws IOException {
		if (Files.exists(file.path) && !callback.shallOverwrite(file)) {
			throw new FileAlreadyExistsException(file.toString());
		}
		Files.createDirectories(file.path.getParent());
		OutputStream out = Files.newOutputStream(file.path);
		return new WRandomAccessByteTunnel() {
			@Override
			public void write(byte[] buffer, int offset, int length) throws IOException {
				out.write(buffer, offset, length);
			}

			@Override
			public void flush() throws IOException {
				out.flush();
			}

			@Override
			public void close() throws IOException {
				out.close();
			}
		};
	}
}
