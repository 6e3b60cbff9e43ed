// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The BINARY encoding: a magic, the version, then the node tree with a tag before each value. */
final class BinaryCodec {
	private static final byte[] MAGIC = {'S', 'C', 'B'};
	private static final int NULL = 0, FALSE = 1, TRUE = 2, INT = 3, LONG = 4, DOUBLE = 5, STRING = 6, SEQUENCE = 7,
			OBJECT = 8, ENUM = 9;

	private BinaryCodec() {
	}

	static byte[] encode(Object node, int version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(MAGIC);
		out.writeByte(version);
		write(out, node);
		out.flush();
		return bytes.toByteArray();
	}

	private static void write(DataOutputStream out, Object node) throws IOException {
		if (node == null) {
			out.writeByte(NULL);
		} else if (node instanceof Boolean) {
			out.writeByte((Boolean) node ? TRUE : FALSE);
		} else if (node instanceof Integer) {
			out.writeByte(INT);
			out.writeInt((Integer) node);
		} else if (node instanceof Long) {
			out.writeByte(LONG);
			out.writeLong((Long) node);
		} else if (node instanceof Double) {
			out.writeByte(DOUBLE);
			out.writeDouble((Double) node);
		} else if (node instanceof String) {
			out.writeByte(STRING);
			writeText(out, (String) node);
		} else if (node instanceof List) {
			out.writeByte(SEQUENCE);
			out.writeInt(((List<?>) node).size());
			for (Object element : (List<?>) node) {
				write(out, element);
			}
		} else if (node instanceof Nodes.ObjectNode) {
			Nodes.ObjectNode object = (Nodes.ObjectNode) node;
			out.writeByte(OBJECT);
			out.writeLong(object.beamId);
			out.writeInt(object.fields.size());
			for (Map.Entry<String, Object> field : object.fields.entrySet()) {
				writeText(out, field.getKey());
				write(out, field.getValue());
			}
		} else if (node instanceof Nodes.EnumNode) {
			out.writeByte(ENUM);
			out.writeLong(((Nodes.EnumNode) node).beamId);
			writeText(out, ((Nodes.EnumNode) node).name);
		} else {
			throw new IOException("cannot beam " + node.getClass().getName());
		}
	}

	private static void writeText(DataOutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	static Object decode(byte[] bytes) throws IOException {
		if (bytes.length < MAGIC.length + 1 || bytes[0] != MAGIC[0] || bytes[1] != MAGIC[1] || bytes[2] != MAGIC[2]) {
			throw new IOException("not Scotty data");
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, MAGIC.length + 1, bytes.length));
		try {
			return read(in);
		} catch (EOFException e) {
			throw new IOException("Scotty data is cut short", e);
		}
	}

	private static Object read(DataInputStream in) throws IOException {
		int tag = in.readByte();
		switch (tag) {
			case NULL:
				return null;
			case FALSE:
				return false;
			case TRUE:
				return true;
			case INT:
				return in.readInt();
			case LONG:
				return in.readLong();
			case DOUBLE:
				return in.readDouble();
			case STRING:
				return readText(in);
			case SEQUENCE:
				int size = in.readInt();
				List<Object> elements = new ArrayList<>();
				for (int i = 0; i < size; i++) {
					elements.add(read(in));
				}
				return elements;
			case OBJECT:
				Nodes.ObjectNode object = new Nodes.ObjectNode(in.readLong());
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					object.fields.put(readText(in), read(in));
				}
				return object;
			case ENUM:
				return new Nodes.EnumNode(in.readLong(), readText(in));
			default:
				throw new IOException("bad tag " + tag + " in Scotty data");
		}
	}

	private static String readText(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0 || length > in.available()) {
			throw new IOException("bad text length " + length + " in Scotty data");
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
