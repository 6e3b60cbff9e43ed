// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.crypto.Key128;
import com.calnolio.base.crypto.Password;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.misc.CpuArchitecture;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.time.LocalDate;

import java.util.Base64;

/** The defs of this stand-in's own beamables and particles. */
public final class _ScottysAgent implements ScottysAgent {

	@Override
	public long[] getManagedBeamIds() {
		return new long[]{
			700L << 32 | 11, 700L << 32 | 20, 700L << 32 | 21, 700L << 32 | 22,
			700L << 32 | 40, 700L << 32 | 41, 700L << 32 | 42, 700L << 32 | 50, 779L << 32 | 2234
		};
	}

	@Override
	public BeamableDef<?> load(long beamId) {
		int[] ids = ScottysAgent.splitBeamId(beamId);
		if (ids[0] == 779 && ids[1] == 2234) {
			return ScottysAgent.register(ProxySettings.BEAM_INFO, "ProxySettings")
				.field(0, "type", ProxySettings.Type.BEAM_INFO.type)
				.field(0, "host", Types.nullable(Types.STRING))
				.field(0, "userName", Types.nullable(Types.STRING))
				.field(0, "password", Types.nullable(Types.STRING))
				.read(reader -> {
					ValueReader r = reader.position("type");
					ProxySettings.Type type = r.readBeamable(ProxySettings.Type.class);
					String host = r.readNullable(ValueReader::readString);
					String userName = r.readNullable(ValueReader::readString);
					String password = r.readNullable(ValueReader::readString);
					return ProxySettings.of(type, host, userName, password == null ? null : Password.of(password.toCharArray()));
				})
				.write((v, w) -> {
					w.writeBeamable(v.type).writeString(v.host == null ? null : v.host.value)
						.writeString(v.userName == null ? null : v.userName.value);
					if (v.password == null) {
						w.writeString(null);
					} else {
						try (ClearableCharArray plain = v.password.toPlainText()) {
							w.writeString(new String(plain.array()));
						}
					}
				});
		}
		if (ids[0] != 700) {
			return null;
		}
		switch (ids[1]) {
			case 11: return ScottysAgent.register(IByteList.BEAM_INFO, "IByteList")
				.field(0, "bytes", Types.STRING)
				.read(reader -> IByteList.of(Base64.getDecoder().decode(reader.position("bytes").readString())))
				.write((v, w) -> w.writeString(Base64.getEncoder().encodeToString(v.toArray())));
			case 20: return ScottysAgent.register(Key128.BEAM_INFO, "Key128")
				.field(0, "bytes", Types.STRING)
				.read(reader -> Key128.of(Base64.getDecoder().decode(reader.position("bytes").readString())))
				.write((v, w) -> w.writeString(Base64.getEncoder().encodeToString(v.bytes())));
			case 21: return ScottysAgent.register(Sha256.BEAM_INFO, "Sha256")
				.field(0, "hash", Types.STRING)
				.read(reader -> Sha256.ofHash(Base64.getDecoder().decode(reader.position("hash").readString())))
				.write((v, w) -> w.writeString(Base64.getEncoder().encodeToString(v.hash())));
			case 22: return ScottysAgent.register(Password.BEAM_INFO, "Password")
				.field(0, "characters", Types.STRING)
				.read(reader -> Password.of(reader.position("characters").readString().toCharArray()))
				.write((v, w) -> {
					try (ClearableCharArray plain = v.toPlainText()) {
						w.writeString(new String(plain.array()));
					}
				});
			case 40: return ScottysAgent.register(OperatingSystem.BEAM_INFO, "OperatingSystem");
			case 41: return ScottysAgent.register(CpuArchitecture.BEAM_INFO, "CpuArchitecture");
			case 42: return ScottysAgent.register(ProxySettings.Type.BEAM_INFO, "ProxySettings.Type");
			case 50: return ScottysAgent.register(LocalDate.BEAM_INFO, "LocalDate");
			default: return null;
		}
	}
}
