// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The JSON encoding: {"scotty": version, "graph": tree}, an object as {"@": "group/id", field: value, ...},
 * an enum constant as {"@": "group/id", "@enum": name}, a sequence as an array.
 */
final class JsonCodec {
	private static final String BEAM_ID = "@", ENUM = "@enum";

	private final String text;
	private int position;

	private JsonCodec(String text) {
		this.text = text;
	}

	static byte[] encode(Object node, int version) throws IOException {
		StringBuilder json = new StringBuilder("{\"scotty\":").append(version).append(",\"graph\":");
		write(json, node);
		return json.append('}').toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void write(StringBuilder json, Object node) throws IOException {
		if (node == null || node instanceof Boolean || node instanceof Integer || node instanceof Long) {
			json.append(node);
		} else if (node instanceof Double) {
			double value = (Double) node;
			if (Double.isFinite(value)) {
				json.append(value);
			} else {
				writeString(json, Double.toString(value));
			}
		} else if (node instanceof String) {
			writeString(json, (String) node);
		} else if (node instanceof List) {
			json.append('[');
			String separator = "";
			for (Object element : (List<?>) node) {
				json.append(separator);
				write(json, element);
				separator = ",";
			}
			json.append(']');
		} else if (node instanceof Nodes.ObjectNode) {
			Nodes.ObjectNode object = (Nodes.ObjectNode) node;
			json.append('{');
			writeString(json, BEAM_ID);
			json.append(':');
			writeString(json, beamId(object.beamId));
			for (Map.Entry<String, Object> field : object.fields.entrySet()) {
				json.append(',');
				writeString(json, field.getKey());
				json.append(':');
				write(json, field.getValue());
			}
			json.append('}');
		} else if (node instanceof Nodes.EnumNode) {
			json.append('{');
			writeString(json, BEAM_ID);
			json.append(':');
			writeString(json, beamId(((Nodes.EnumNode) node).beamId));
			json.append(',');
			writeString(json, ENUM);
			json.append(':');
			writeString(json, ((Nodes.EnumNode) node).name);
			json.append('}');
		} else {
			throw new IOException("cannot beam " + node.getClass().getName());
		}
	}

	private static String beamId(long beamId) {
		return (beamId >>> 32) + "/" + (int) beamId;
	}

	private static void writeString(StringBuilder json, String value) {
		json.append('"');
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		json.append('"');
	}

	static Object decode(byte[] bytes) throws IOException {
		JsonCodec parser = new JsonCodec(new String(bytes, StandardCharsets.UTF_8));
		Object document = parser.value();
		parser.skipWhitespace();
		if (parser.position != parser.text.length() || !(document instanceof JsonObject)
				|| !((JsonObject) document).fields.containsKey("graph")) {
			throw new IOException("not Scotty JSON");
		}
		return ((JsonObject) document).fields.get("graph");
	}

	/** A JSON object that is not a beamable (the document). */
	private static final class JsonObject {
		final Map<String, Object> fields = new java.util.LinkedHashMap<>();
	}

	private Object value() throws IOException {
		skipWhitespace();
		if (position >= text.length()) {
			throw new IOException("JSON ends early");
		}
		char c = text.charAt(position);
		if (c == '{') {
			return object();
		} else if (c == '[') {
			position++;
			List<Object> elements = new ArrayList<>();
			skipWhitespace();
			if (peek(']')) {
				return elements;
			}
			do {
				elements.add(value());
			} while (peek(','));
			expect(']');
			return elements;
		} else if (c == '"') {
			return string();
		} else if (text.startsWith("null", position)) {
			position += 4;
			return null;
		} else if (text.startsWith("true", position)) {
			position += 4;
			return true;
		} else if (text.startsWith("false", position)) {
			position += 5;
			return false;
		}
		int start = position;
		while (position < text.length() && "+-0123456789.eE".indexOf(text.charAt(position)) >= 0) {
			position++;
		}
		String number = text.substring(start, position);
		try {
			return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
		} catch (NumberFormatException e) {
			throw new IOException("bad JSON at " + start, e);
		}
	}

	private Object object() throws IOException {
		expect('{');
		JsonObject object = new JsonObject();
		skipWhitespace();
		if (!peek('}')) {
			do {
				skipWhitespace();
				String name = string();
				expect(':');
				object.fields.put(name, value());
			} while (peek(','));
			expect('}');
		}
		Object beamId = object.fields.remove(BEAM_ID);
		if (beamId == null) {
			return object;
		}
		String[] parts = String.valueOf(beamId).split("/");
		long id;
		try {
			id = (Long.parseLong(parts[0]) << 32) | (Long.parseLong(parts[1]) & 0xFFFFFFFFL);
		} catch (RuntimeException e) {
			throw new IOException("bad beam id " + beamId, e);
		}
		if (object.fields.containsKey(ENUM)) {
			return new Nodes.EnumNode(id, String.valueOf(object.fields.get(ENUM)));
		}
		Nodes.ObjectNode node = new Nodes.ObjectNode(id);
		node.fields.putAll(object.fields);
		return node;
	}

	private String string() throws IOException {
		expect('"');
		StringBuilder value = new StringBuilder();
		while (position < text.length() && text.charAt(position) != '"') {
			char c = text.charAt(position++);
			if (c == '\\' && position < text.length()) {
				char escaped = text.charAt(position++);
				switch (escaped) {
					case 'u':
						value.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
						position += 4;
						break;
					case 'n':
						value.append('\n');
						break;
					case 't':
						value.append('\t');
						break;
					case 'r':
						value.append('\r');
						break;
					case 'b':
						value.append('\b');
						break;
					case 'f':
						value.append('\f');
						break;
					default:
						value.append(escaped);
				}
			} else {
				value.append(c);
			}
		}
		expect('"');
		return value.toString();
	}

	private void skipWhitespace() {
		while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
			position++;
		}
	}

	private boolean peek(char c) {
		skipWhitespace();
		if (position < text.length() && text.charAt(position) == c) {
			position++;
			return true;
		}
		return false;
	}

	private void expect(char c) throws IOException {
		if (!peek(c)) {
			throw new IOException("JSON: '" + c + "' expected at " + position);
		}
	}
}
