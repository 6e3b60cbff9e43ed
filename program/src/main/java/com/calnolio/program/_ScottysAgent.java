/*
 * Maps each beam id this module manages to a BeamableDef that gives a program-model class a name,
 * a superclass, its serialized fields with their types, and a reader and writer. getManagedBeamIds
 * lists the ids, and load turns one id into a definition by splitting it into a group and an index
 * and switching on both. Every id in the list has a matching case in load, and any other id yields
 * null. Definitions refer to other types only through their BEAM_INFO type or beam id, so load
 * builds one definition per call and never calls itself.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.crypto.Key128;
import com.calnolio.base.crypto.Password;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.misc.CpuArchitecture;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.time.LocalDate;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileSystemPath;
import com.calnolio.file.RelativeFileSystemPath;

/**
 * Automatically generated class
 */
@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

	/**
	 * Builds a new array on every call, so a caller that changes the returned array does not
	 * affect later calls.
	 */
	@Override
	public long[] getManagedBeamIds() {
		// Each entry equals group × 4294967296 + index for one case in load: 3315714758662 = 772 ×
		// 4294967296 + 6150 (ProgramExecutionMode), and 3345779525800 = 779 × 4294967296 + 2216
		// (ComputerInfo). The 24 entries pair one to one with the 24 cases, so a class added to
		// load needs an entry here as well.
		return new long[] {
			3315714758662L, 3345779525800L, 3345779525801L, 3345779525802L, 3345779525803L,
			3345779525804L, 3345779525805L, 3345779525806L, 3345779525807L, 3345779525809L,
			3345779525810L, 3345779525812L, 3345779525813L, 3345779525816L, 3345779525820L,
			3345779525821L, 3345779525823L, 3345779525828L, 3345779525829L, 3345779525830L,
			3345779526241L, 3345779529706L, 3345779529782L, 3345779530669L
		};
	}

	@Override
	public BeamableDef<?> load(long beamId) {
		// Element 0 of the split result is used as the group and element 1 as the index, and both
		// must match a case below for a definition to be returned.
		int[] ids = ScottysAgent.splitBeamId(beamId);
		int group = ids[0];
		int index = ids[1];

		// Group 772 has a single case and no default, so any other index in this group skips the
		// group 779 check and reaches the final return null.
		if(group == 772) switch(index) {
			// Registered by name alone, with no superclass, fields, reader or writer; ProgramType,
			// ReleaseLifeCycleState and DataTransferMethod below are registered the same way.
			case 6150: return ScottysAgent.register(ProgramExecutionMode.BEAM_INFO, "ProgramExecutionMode");
		}

		// Group 779 holds every other case, and its default returns null directly.
		if(group == 779) switch(index) {
			// Each full registration chains the same steps: the superclass by beam id, the fields
			// in order with their types, a constructor reference as reader, and a lambda passing
			// value and writer to the class's static $write. ComputerInfo nests a ComputerId and a
			// Key128 through their BEAM_INFO types.
			case 2216: return ScottysAgent.register(ComputerInfo.BEAM_INFO, "ComputerInfo")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "computerID", ComputerId.BEAM_INFO.type)
				.field(0, "key", Key128.BEAM_INFO.type)
				.read(ComputerInfo::new)
				.write((v, w) -> ComputerInfo.$write(v, w));
			// Two longs in the order mostSignificantBits then leastSignificantBits; InstallationId
			// at index 2244 uses the same layout.
			case 2217: return ScottysAgent.register(ComputerId.BEAM_INFO, "ComputerId")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "mostSignificantBits", Types.LONG)
				.field(0, "leastSignificantBits", Types.LONG)
				.read(ComputerId::new)
				.write((v, w) -> ComputerId.$write(v, w));
			case 2218: return ScottysAgent.register(InstallationParameterValue.BEAM_INFO, "InstallationParameterValue")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "identifier", Types.STRING)
				.field(0, "value", Types.STRING)
				.read(InstallationParameterValue::new)
				.write((v, w) -> InstallationParameterValue.$write(v, w));
			// The first argument to field is 0 for the first four fields and 1 for
			// systemPropertyName. In every registration here, fields with a higher first argument
			// come after those with a lower one.
			case 2219: return ScottysAgent.register(InstallationParameter.BEAM_INFO, "InstallationParameter")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "identifier", Types.STRING)
				.field(0, "caption", Types.nullable(Types.STRING))
				.field(0, "dataTypeID", Types.INT)
				.field(0, "pathRelevant", Types.BOOLEAN)
				.field(1, "systemPropertyName", Types.nullable(Types.STRING))
				.read(InstallationParameter::new)
				.write((v, w) -> InstallationParameter.$write(v, w));
			// Embeds a JdkVersionId, whose definition is at index 2221.
			case 2220: return ScottysAgent.register(JdkId.BEAM_INFO, "JdkId")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "name", Types.STRING)
				.field(0, "jdkVersionId", JdkVersionId.BEAM_INFO.type)
				.read(JdkId::new)
				.write((v, w) -> JdkId.$write(v, w));
			// Only preReleaseIdentifier and additionalBuildInformation are wrapped in
			// Types.nullable; the int fields, patchNo included, are not.
			case 2221: return ScottysAgent.register(JdkVersionId.BEAM_INFO, "JdkVersionId")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "majorNo", Types.INT)
				.field(0, "minorNo", Types.INT)
				.field(0, "securityLevel", Types.INT)
				.field(0, "preReleaseIdentifier", Types.nullable(Types.STRING))
				.field(0, "buildNo", Types.INT)
				.field(0, "additionalBuildInformation", Types.nullable(Types.STRING))
				.field(1, "patchNo", Types.INT)
				.read(JdkVersionId::new)
				.write((v, w) -> JdkVersionId.$write(v, w));
			case 2222: return ScottysAgent.register(JdkParameter.BEAM_INFO, "JdkParameter")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "name", Types.STRING)
				.field(0, "value", Types.nullable(Types.STRING))
				.read(JdkParameter::new)
				.write((v, w) -> JdkParameter.$write(v, w));
			// These values are the element type of the nativeLibraries list in ProgramResource.
			case 2223: return ScottysAgent.register(NativeLibrary.BEAM_INFO, "NativeLibrary")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "path", RelativeFileSystemPath.BEAM_INFO.type)
				.field(0, "length", Types.LONG)
				.field(0, "checksum", Sha256.BEAM_INFO.type)
				.read(NativeLibrary::new)
				.write((v, w) -> NativeLibrary.$write(v, w));
			case 2225: return ScottysAgent.register(ProgramType.BEAM_INFO, "ProgramType");
			// SwReleaseId is nested in SwReleaseInfo, ProgramEnvironment, ProgramDescriptor and
			// SwReleaseDirectory, so its field list affects all four.
			case 2226: return ScottysAgent.register(SwReleaseId.BEAM_INFO, "SwReleaseId")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "featureReleaseId", Types.INT)
				.field(0, "faceliftNo", Types.INT)
				.field(0, "servicePackNo", Types.INT)
				.field(0, "buildNo", Types.INT)
				.field(1, "preReleaseIdentifier", Types.nullable(Types.STRING))
				.read(SwReleaseId::new)
				.write((v, w) -> SwReleaseId.$write(v, w));
			// releaseDate is declared with the plain LocalDate type, while estimatedEndOfLifeDate
			// and calendarVersion are wrapped in Types.nullable.
			case 2228: return ScottysAgent.register(SwReleaseInfo.BEAM_INFO, "SwReleaseInfo")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "swProductId", Types.STRING)
				.field(0, "swProductName", Types.STRING)
				.field(0, "swReleaseId", SwReleaseId.BEAM_INFO.type)
				.field(0, "ltsRelease", Types.BOOLEAN)
				.field(0, "releaseDate", LocalDate.BEAM_INFO.type)
				.field(0, "releaseLifeCycleStateAtReleaseDate", ReleaseLifeCycleState.BEAM_INFO.type)
				.field(0, "estimatedEndOfLifeDate", Types.nullable(LocalDate.BEAM_INFO.type))
				.field(1, "calendarVersion", Types.nullable(CalendarVersion.BEAM_INFO.type))
				.read(SwReleaseInfo::new)
				.write((v, w) -> SwReleaseInfo.$write(v, w));
			case 2229: return ScottysAgent.register(ReleaseLifeCycleState.BEAM_INFO, "ReleaseLifeCycleState");
			// Types.generified describes nativeLibraries as an IList of NativeLibrary values.
			// operatingSystem, groupId, artifactId, version and cpuArchitecture are nullable, and
			// the rest are not.
			case 2232: return ScottysAgent.register(ProgramResource.BEAM_INFO, "ProgramResource")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "relativePath", RelativeFileSystemPath.BEAM_INFO.type)
				.field(0, "length", Types.LONG)
				.field(0, "checksum", Sha256.BEAM_INFO.type)
				.field(0, "addToModulePath", Types.BOOLEAN)
				.field(0, "operatingSystem", Types.nullable(OperatingSystem.BEAM_INFO.type))
				.field(0, "nativeLibraries", Types.generified(IList.BEAM_INFO.type, NativeLibrary.BEAM_INFO.type))
				.field(0, "extractNativeLibraries", Types.BOOLEAN)
				.field(1, "groupId", Types.nullable(Types.STRING))
				.field(1, "artifactId", Types.nullable(Types.STRING))
				.field(1, "version", Types.nullable(SemanticVersionId.BEAM_INFO.type))
				.field(2, "cpuArchitecture", Types.nullable(CpuArchitecture.BEAM_INFO.type))
				.read(ProgramResource::new)
				.write((v, w) -> ProgramResource.$write(v, w));
			// The longest field list here. trustStorePath uses the general FileSystemPath type,
			// while programDescriptorPath, dictionaryBundlePath and installationDir use FilePath
			// or DirectoryPath. The last three fields carry first arguments 1 and 2.
			case 2236: return ScottysAgent.register(ProgramEnvironment.BEAM_INFO, "ProgramEnvironment")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "installationParameterValues", Types.generified(IList.BEAM_INFO.type, InstallationParameterValue.BEAM_INFO.type))
				.field(0, "service", Types.BOOLEAN)
				.field(0, "softwareManagerSwReleaseId", SwReleaseId.BEAM_INFO.type)
				.field(0, "swReleaseDirectory", Types.nullable(SwReleaseDirectory.BEAM_INFO.type))
				.field(0, "programDescriptorPath", FilePath.BEAM_INFO.type)
				.field(0, "installationDir", DirectoryPath.BEAM_INFO.type)
				.field(0, "programId", Types.STRING)
				.field(0, "programName", Types.STRING)
				.field(0, "installedHost", Types.STRING)
				.field(0, "host", Types.STRING)
				.field(0, "hostProxySettings", ProxySettings.BEAM_INFO.type)
				.field(0, "defaultLanguageTag", Types.STRING)
				.field(0, "defaultUIScale", Types.DOUBLE)
				.field(0, "executionContext", Types.nullable(Types.STRING))
				.field(0, "gotoURIQuery", Types.nullable(Types.STRING))
				.field(0, "gotoURIFragment", Types.nullable(Types.STRING))
				.field(1, "dictionaryBundlePath", FilePath.BEAM_INFO.type)
				.field(2, "trustStorePath", Types.nullable(FileSystemPath.BEAM_INFO.type))
				.field(2, "trustStorePassword", Types.nullable(Password.BEAM_INFO.type))
				.read(ProgramEnvironment::new)
				.write((v, w) -> ProgramEnvironment.$write(v, w));
			// Nested lists use Types.generified with IList, for example programResources as a list
			// of ProgramResource. ramSettings is declared through transientField with no type,
			// separate from the typed encodedRAMSettings byte-list field, and it comes after all
			// typed fields and before the reader.
			case 2237: return ScottysAgent.register(ProgramDescriptor.BEAM_INFO, "ProgramDescriptor")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "minSoftwareManagerSwReleaseId", SwReleaseId.BEAM_INFO.type)
				.field(0, "swReleaseInfo", SwReleaseInfo.BEAM_INFO.type)
				.field(0, "programId", Types.STRING)
				.field(0, "programName", Types.STRING)
				.field(0, "programType", ProgramType.BEAM_INFO.type)
				.field(0, "serviceCapable", Types.BOOLEAN)
				.field(0, "programResources", Types.generified(IList.BEAM_INFO.type, ProgramResource.BEAM_INFO.type))
				.field(0, "downloadLocations", Types.generified(IList.BEAM_INFO.type, Types.STRING))
				.field(0, "installationParameters", Types.generified(IList.BEAM_INFO.type, InstallationParameter.BEAM_INFO.type))
				.field(0, "jdkId", JdkId.BEAM_INFO.type)
				.field(0, "jdkParameters", Types.generified(IList.BEAM_INFO.type, JdkParameter.BEAM_INFO.type))
				.field(0, "customizableJdkParameters", Types.generified(IList.BEAM_INFO.type, JdkParameter.BEAM_INFO.type))
				.field(0, "mainModule", Types.nullable(Types.STRING))
				.field(0, "mainClass", Types.STRING)
				.field(0, "mainClassParameters", Types.generified(IList.BEAM_INFO.type, Types.STRING))
				.field(1, "requiresRootPrivileges", Types.BOOLEAN)
				.field(1, "dictionaryBundleName", Types.STRING)
				.field(1, "encodedRAMSettings", IByteList.BEAM_INFO.type)
				.field(2, "startWithClasspath", Types.BOOLEAN)
				.field(2, "dataTransferMethod", DataTransferMethod.BEAM_INFO.type)
				.field(2, "programExecutionMode", ProgramExecutionMode.BEAM_INFO.type)
				.transientField("ramSettings")
				.read(ProgramDescriptor::new)
				.write((v, w) -> ProgramDescriptor.$write(v, w));
			// Nested in ProgramResource as its nullable version field.
			case 2239: return ScottysAgent.register(SemanticVersionId.BEAM_INFO, "SemanticVersionId")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "majorNo", Types.INT)
				.field(0, "minorNo", Types.INT)
				.field(0, "patchNo", Types.INT)
				.field(0, "additionalBuildInformation", Types.nullable(Types.STRING))
				.read(SemanticVersionId::new)
				.write((v, w) -> SemanticVersionId.$write(v, w));
			case 2244: return ScottysAgent.register(InstallationId.BEAM_INFO, "InstallationId")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "mostSignificantBits", Types.LONG)
				.field(0, "leastSignificantBits", Types.LONG)
				.read(InstallationId::new)
				.write((v, w) -> InstallationId.$write(v, w));
			// Both fields are declared with the plain SwReleaseDirectory type, not wrapped in
			// Types.nullable.
			case 2245: return ScottysAgent.register(FallbackInfo.BEAM_INFO, "FallbackInfo")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "fallbackSwReleaseDirectory", SwReleaseDirectory.BEAM_INFO.type)
				.field(0, "swReleaseDirectoryThatRequestedFallback", SwReleaseDirectory.BEAM_INFO.type)
				.read(FallbackInfo::new)
				.write((v, w) -> FallbackInfo.$write(v, w));
			case 2246: return ScottysAgent.register(SwReleaseDirectory.BEAM_INFO, "SwReleaseDirectory")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "swReleaseId", SwReleaseId.BEAM_INFO.type)
				.field(0, "versionNo", Types.INT)
				.read(SwReleaseDirectory::new)
				.write((v, w) -> SwReleaseDirectory.$write(v, w));
			// RamSettings and the nested class at index 6198 use FacelessBeamableValue as their
			// superclass. Every other full registration here uses DeeplyImmutableBeamableValue.
			case 2657: return ScottysAgent.register(RamSettings.BEAM_INFO, "RamSettings")
				.superClass(FacelessBeamableValue.BEAM_INFO.beamId())
				.field(0, "minHeapSize", Types.INT)
				.field(0, "maxHeapSize", Types.INT)
				.field(0, "maxHeapSizeRel", Types.INT)
				.read(RamSettings::new)
				.write((v, w) -> RamSettings.$write(v, w));
			case 6122: return ScottysAgent.register(DataTransferMethod.BEAM_INFO, "DataTransferMethod");
			// The name passed to register is "ProgramEnvironment$Unused" and not the nested
			// class's own name. The definition has a reader and writer but no field calls.
			case 6198: return ScottysAgent.register(ProgramEnvironment.FacelessProxySettings.BEAM_INFO, "ProgramEnvironment$Unused")
				.superClass(FacelessBeamableValue.BEAM_INFO.beamId())
				.read(ProgramEnvironment.FacelessProxySettings::new)
				.write((v, w) -> ProgramEnvironment.FacelessProxySettings.$write(v, w));
			// Unlike the other preReleaseIdentifier fields in this file, this one is declared as a
			// plain STRING and not wrapped in Types.nullable.
			case 7085: return ScottysAgent.register(CalendarVersion.BEAM_INFO, "CalendarVersion")
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId())
				.field(0, "year", Types.INT)
				.field(0, "month", Types.INT)
				.field(0, "day", Types.INT)
				.field(0, "minor", Types.INT)
				.field(0, "buildNumber", Types.INT)
				.field(0, "preReleaseIdentifier", Types.STRING)
				.read(CalendarVersion::new)
				.write((v, w) -> CalendarVersion.$write(v, w));
			// Any index in group 779 that no case above matches returns null here.
			default: return null;
		}	
		// Reached for any group other than 772 or 779, and for group 772 with an index other than
		// 6150.
		return null;
	}

}
