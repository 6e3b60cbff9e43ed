// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.tool.SyntheticFacelessBeamableValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Turns beamables into the node tree and back, and the tree into bytes and back (for Scotty's own classes). */
public final class Beams {
	private Beams() {
	}

	/** The bytes of a beamable's object graph. */
	public static byte[] beam(Beamable value, TransporterSettings settings) throws IOException {
		Object node = toNode(value);
		return settings.encoding == TransporterSettings.Encoding.JSON
				? JsonCodec.encode(node, settings.version.ordinal() + 1)
				: BinaryCodec.encode(node, settings.version.ordinal() + 1);
	}

	/** Materializes bytes in either encoding, told apart by their first byte. */
	public static <T> T materialize(byte[] bytes, Class<T> type) throws IOException {
		int start = 0;
		while (start < bytes.length && Character.isWhitespace(bytes[start])) {
			start++;
		}
		Object node = start < bytes.length && bytes[start] == '{' ? JsonCodec.decode(bytes) : BinaryCodec.decode(bytes);
		return materialize(node, type);
	}

	static Object toNode(Beamable value) throws IOException {
		if (value == null) {
			return null;
		}
		long beamId = value.beamId().value;
		if (value instanceof Enum) {
			return new Nodes.EnumNode(beamId, ((Enum<?>) value).name());
		}
		Nodes.ObjectNode node = new Nodes.ObjectNode(beamId);
		if (value instanceof SyntheticFacelessBeamableValue) {
			for (SyntheticFacelessBeamableValue.Field field : ((SyntheticFacelessBeamableValue<?>) value).fields()) {
				ValueWriter writer = new ValueWriter();
				field.writer.write(writer);
				node.fields.put(field.name, writer.single());
			}
			return node;
		}
		BeamableDef<?> def = Registry.def(beamId);
		if (def == null || def.writer() == null) {
			throw new IOException("no def to beam " + value.getClass().getName() + " (" + value.beamId() + ")");
		}
		ValueWriter writer = new ValueWriter();
		write(def, value, writer);
		List<BeamableDef.Field> fields = def.fields();
		if (fields.size() != writer.values.size()) {
			throw new IllegalStateException(def.name + " wrote " + writer.values.size() + " values for " + fields.size() + " fields");
		}
		for (int i = 0; i < fields.size(); i++) {
			node.fields.put(fields.get(i).name, writer.values.get(i));
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private static <T> void write(BeamableDef<T> def, Object value, ValueWriter writer) throws IOException {
		def.writer().write((T) value, writer);
	}

	/** Materializes an object or enum node as an instance of {@code type}. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static <T> T materialize(Object node, Class<T> type) throws IOException {
		long beamId;
		if (node instanceof Nodes.ObjectNode) {
			beamId = ((Nodes.ObjectNode) node).beamId;
		} else if (node instanceof Nodes.EnumNode) {
			beamId = ((Nodes.EnumNode) node).beamId;
		} else {
			throw new IOException("expected a beamable " + type.getSimpleName() + ", found " + node);
		}
		BeamableDef<?> def = Registry.def(beamId);
		if (def == null) {
			throw new IOException("unknown beam id " + (beamId >>> 32) + "/" + (int) beamId);
		}
		if (!type.isAssignableFrom(def.info.beamClass)) {
			throw new IOException("expected " + type.getName() + ", found " + def.info.beamClass.getName());
		}
		if (node instanceof Nodes.EnumNode) {
			String name = def.info.currentName(((Nodes.EnumNode) node).name);
			try {
				return type.cast(Enum.valueOf((Class) def.info.beamClass, name));
			} catch (IllegalArgumentException e) {
				throw new IOException(def.name + " has no constant " + name, e);
			}
		}
		return type.cast(def.reader().read(new BeamableObjectReader(def, (Nodes.ObjectNode) node)));
	}

	/** Materializes a node as a value of a def field's type (for {@code Legacy.FieldValuesAccess}). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static Object materialize(Type type, Object node) throws IOException {
		if (node instanceof Nodes.Ready) {
			return ((Nodes.Ready) node).value;
		}
		if (node == null) {
			return null;
		}
		switch (type.kind) {
			case INT:
				return ((Number) node).intValue();
			case LONG:
				return ((Number) node).longValue();
			case DOUBLE:
				return node instanceof String ? Double.parseDouble((String) node) : ((Number) node).doubleValue();
			case NULLABLE:
				return materialize(type.arguments[0], node);
			case BEAMABLE:
				BeamInfo<?> info = type.info;
				if (info.beamClass == IList.class) {
					List<Object> elements = new ArrayList<>();
					for (Object element : (List<?>) node) {
						elements.add(materialize(type.arguments[0], element));
					}
					return IList.ofAll(elements);
				}
				if (info.beamClass == WMap.class) {
					WMap map = WMap.of();
					for (Object entry : (List<?>) node) {
						List<?> keyAndValue = (List<?>) entry;
						map.inject(materialize(type.arguments[0], keyAndValue.get(0)), materialize(type.arguments[1], keyAndValue.get(1)));
					}
					return map;
				}
				if (info.kind == BeamInfo.Kind.PARTICLE) {
					return info.fromText((String) node);
				}
				return materialize(node, info.beamClass);
			default:
				return node;
		}
	}
}
