// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.misc;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableEnum;

import java.util.Objects;

/**
 * How a host reaches the internet. Beamed as 779/2234 with the fields type, host, userName and password (the
 * last three as nullable strings): the layout that ProgramEnvironment's legacy encoding writes.
 */
public final class ProxySettings implements Beamable {
	public static final BeamInfo<ProxySettings> BEAM_INFO = BeamInfo.of(ProxySettings.class, 779, 2234);

	/** The kind of proxy. */
	public enum Type implements BeamableEnum {
		NONE,
		SYSTEM,
		HTTP,
		SOCKS;

		public static final BeamInfo<Type> BEAM_INFO = BeamInfo.ofEnum(Type.class, 700, 42);

		@Override
		public BeamId beamId() {
			return BEAM_INFO.beamId();
		}
	}

	/** A text setting (host, user name). */
	public static final class Text {
		public final String value;

		private Text(String value) {
			this.value = value;
		}

		public static Text of(String value) {
			return value == null ? null : new Text(value);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Text && value.equals(((Text) o).value);
		}

		@Override
		public int hashCode() {
			return value.hashCode();
		}
	}

	public final Type type;
	public final Text host;
	public final Text userName;
	public final Password password;

	private ProxySettings(Type type, Text host, Text userName, Password password) {
		this.type = type;
		this.host = host;
		this.userName = userName;
		this.password = password;
	}

	public static ProxySettings of(Type type, String host, String userName, Password password) {
		return new ProxySettings(type, Text.of(host), Text.of(userName), password);
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProxySettings)) {
			return false;
		}
		ProxySettings other = (ProxySettings) o;
		return type == other.type && Objects.equals(host, other.host) && Objects.equals(userName, other.userName)
				&& Objects.equals(password, other.password);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, host, userName, password);
	}
}
