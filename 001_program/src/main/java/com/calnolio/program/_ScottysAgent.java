/*
 * Registers a fixed set of program, release, JDK and installation value types with the beaming
 * framework, each keyed by a numeric beam id. getManagedBeamIds reports which ids this agent
 * covers. load turns one of those ids into a BeamableDef by splitting it into a type group and a
 * type id and switching on both. Most definitions are built as a chain on ScottysAgent.register: a
 * superclass id, the named fields with their types, a constructor reference for reading and a
 * static $write for writing. The class keeps no state, so the two methods can be called in any
 * order, and load calls register anew on each call.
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
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;

/**
 * The class has no fields, and both methods work only from constants, so one instance can serve
 * every call.
 */
@GeneratedBySuperJava
public final class _ScottysAgent
  implements ScottysAgent
{
  /**
   * A new array is built on each call, so a caller that changes it affects no later result. The
   * trailing comments name the type for each id, and every entry has a matching case in load.
   */
  public long[] getManagedBeamIds()
  {
    // Each id lines up with a group and a case in load as group × 4294967296 + case. For example,
    // 3345779525800 is 779 × 4294967296 + 2216, the ComputerInfo case, and 3315714758662 is 772 ×
    // 4294967296 + 6150. Adding an id here therefore goes with adding its case under the matching
    // group.
    return new long[]{
        3315714758662L, // ProgramExecutionMode
        3345779525800L, // ComputerInfo
        3345779525801L, // ComputerId
        3345779525802L, // InstallationParameterValue
        3345779525803L, // InstallationParameter
        3345779525804L, // JdkId
        3345779525805L, // JdkVersionId
        3345779525806L, // JdkParameter
        3345779525807L, // NativeLibrary
        3345779525809L, // ProgramType
        3345779525810L, // SwReleaseId
        3345779525812L, // SwReleaseInfo
        3345779525813L, // ReleaseLifeCycleState
        3345779525816L, // ProgramResource
        3345779525820L, // ProgramEnvironment
        3345779525821L, // ProgramDescriptor
        3345779525823L, // SemanticVersionId
        3345779525828L, // InstallationId
        3345779525829L, // FallbackInfo
        3345779525830L, // SwReleaseDirectory
        3345779526241L, // RamSettings
        3345779529706L, // DataTransferMethod
        3345779529782L  // ProgramEnvironment.FacelessProxySettings
    };
  }

  /**
   * Returns the definition for a listed id, and null for any id outside groups 772 and 779 or
   * without a case there, so callers must treat null as an id this agent does not define.
   */
  public BeamableDef<?> load(long beamId)
  {
    // The group is read from index 0 of the split and the type id from index 1. For 3345779526241
    // the listed pairing is group 779 with case 2657, which is RamSettings.
    int[] typeGroupAndId = ScottysAgent.splitBeamId(beamId);
    int typeGroup = typeGroupAndId[0];
    int typeId = typeGroupAndId[1];
    // Group 772 holds only ProgramExecutionMode; every other type here lives under 779.
    if (typeGroup == 772)
    {
      switch (typeId)
      {
        // Registered with a name alone: no superclass, fields, reader or writer are chained,
        // unlike the member-carrying types under 779.
        case 6150:
          return ScottysAgent.<ProgramExecutionMode>register(ProgramExecutionMode.BEAM_INFO, "ProgramExecutionMode");
        // Any other type id in group 772 is unknown to this agent.
        default:
          return null;
      }
    }
    if (typeGroup == 779)
    {
      switch (typeId)
      {
        // The common shape starts here. The chain sets superClass to
        // DeeplyImmutableBeamableValue's id, makes one field call per member with its type, then
        // sets read to the constructor reference and write to a lambda calling the type's static
        // $write. Members of other beamable types, here ComputerId and Key128, are typed through
        // their BEAM_INFO.type.
        case 2216:
          return
            ScottysAgent.<ComputerInfo>register(ComputerInfo.BEAM_INFO, "ComputerInfo").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "computerID", ComputerId.BEAM_INFO.type).
              field(0, "key", Key128.BEAM_INFO.type).
              read(ComputerInfo::new).
              write((value, writer) -> ComputerInfo.$write(value, writer));
        // The identity is two longs, the most and the least significant bits. InstallationId below
        // uses the same layout.
        case 2217:
          return
            ScottysAgent.<ComputerId>register(ComputerId.BEAM_INFO, "ComputerId").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "mostSignificantBits", Types.LONG).
              field(0, "leastSignificantBits", Types.LONG).
              read(ComputerId::new).
              write((value, writer) -> ComputerId.$write(value, writer));
        // Both members are plain strings, and neither is wrapped in Types.nullable.
        case 2218:
          return
            ScottysAgent.<InstallationParameterValue>register(InstallationParameterValue.BEAM_INFO, "InstallationParameterValue").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "identifier", Types.STRING).
              field(0, "value", Types.STRING).
              read(InstallationParameterValue::new).
              write((value, writer) -> InstallationParameterValue.$write(value, writer));
        // Across this method the first argument of field takes the values 0, 1 and 2, and within
        // each definition that number never decreases from one field to the next. Here
        // systemPropertyName is the one field at 1. Putting a new field after those with a lower
        // number keeps that pattern.
        case 2219:
          return
            ScottysAgent.<InstallationParameter>register(InstallationParameter.BEAM_INFO, "InstallationParameter").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "identifier", Types.STRING).
              field(0, "caption", Types.nullable(Types.STRING)).
              field(0, "dataTypeID", Types.INT).
              field(0, "pathRelevant", Types.BOOLEAN).
              field(1, "systemPropertyName", Types.nullable(Types.STRING)).
              read(InstallationParameter::new).
              write((value, writer) -> InstallationParameter.$write(value, writer));
        // Nests a JdkVersionId as a member, whose own definition is the next case.
        case 2220:
          return
            ScottysAgent.<JdkId>register(JdkId.BEAM_INFO, "JdkId").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "name", Types.STRING).
              field(0, "jdkVersionId", JdkVersionId.BEAM_INFO.type).
              read(JdkId::new).
              write((value, writer) -> JdkId.$write(value, writer));
        // Of the six members, only the pre-release identifier and the additional build information
        // are wrapped in Types.nullable.
        case 2221:
          return
            ScottysAgent.<JdkVersionId>register(JdkVersionId.BEAM_INFO, "JdkVersionId").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "majorNo", Types.INT).
              field(0, "minorNo", Types.INT).
              field(0, "securityLevel", Types.INT).
              field(0, "preReleaseIdentifier", Types.nullable(Types.STRING)).
              field(0, "buildNo", Types.INT).
              field(0, "additionalBuildInformation", Types.nullable(Types.STRING)).
              read(JdkVersionId::new).
              write((value, writer) -> JdkVersionId.$write(value, writer));
        // name is a plain string while value is nullable. ProgramDescriptor uses this type for two
        // lists.
        case 2222:
          return
            ScottysAgent.<JdkParameter>register(JdkParameter.BEAM_INFO, "JdkParameter").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "name", Types.STRING).
              field(0, "value", Types.nullable(Types.STRING)).
              read(JdkParameter::new).
              write((value, writer) -> JdkParameter.$write(value, writer));
        // Serves as the element type of ProgramResource.nativeLibraries. Its checksum uses the
        // Sha256 type from the crypto package.
        case 2223:
          return
            ScottysAgent.<NativeLibrary>register(NativeLibrary.BEAM_INFO, "NativeLibrary").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "path", Types.STRING).
              field(0, "length", Types.LONG).
              field(0, "checksum", Sha256.BEAM_INFO.type).
              read(NativeLibrary::new).
              write((value, writer) -> NativeLibrary.$write(value, writer));
        // Name-only, like ProgramExecutionMode; ProgramDescriptor uses it for its programType
        // field.
        case 2225:
          return ScottysAgent.<ProgramType>register(ProgramType.BEAM_INFO, "ProgramType");
        // Referenced by SwReleaseInfo, ProgramEnvironment, ProgramDescriptor and
        // SwReleaseDirectory. preReleaseIdentifier is its only field at 1.
        case 2226:
          return
            ScottysAgent.<SwReleaseId>register(SwReleaseId.BEAM_INFO, "SwReleaseId").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "featureReleaseId", Types.INT).
              field(0, "faceliftNo", Types.INT).
              field(0, "servicePackNo", Types.INT).
              field(0, "buildNo", Types.INT).
              field(1, "preReleaseIdentifier", Types.nullable(Types.STRING)).
              read(SwReleaseId::new).
              write((value, writer) -> SwReleaseId.$write(value, writer));
        // releaseDate and estimatedEndOfLifeDate are ints, the latter nullable. The life cycle
        // field points at the name-only ReleaseLifeCycleState of the next case.
        case 2228:
          return
            ScottysAgent.<SwReleaseInfo>register(SwReleaseInfo.BEAM_INFO, "SwReleaseInfo").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "swProductId", Types.STRING).
              field(0, "swProductName", Types.STRING).
              field(0, "swReleaseId", SwReleaseId.BEAM_INFO.type).
              field(0, "ltsRelease", Types.BOOLEAN).
              field(0, "releaseDate", Types.INT).
              field(0, "releaseLifeCycleStateAtReleaseDate", ReleaseLifeCycleState.BEAM_INFO.type).
              field(0, "estimatedEndOfLifeDate", Types.nullable(Types.INT)).
              read(SwReleaseInfo::new).
              write((value, writer) -> SwReleaseInfo.$write(value, writer));
        case 2229:
          // Another name-only registration, with no field or reader chain.
          return ScottysAgent.<ReleaseLifeCycleState>register(ReleaseLifeCycleState.BEAM_INFO, "ReleaseLifeCycleState");
        // Seven fields are at 0, three at 1 and cpuArchitecture alone at 2. nativeLibraries is
        // typed with Types.generified, which pairs IList's type with an array holding the element
        // type NativeLibrary.
        case 2232:
          return
            ScottysAgent.<ProgramResource>register(ProgramResource.BEAM_INFO, "ProgramResource").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "relativePath", Types.STRING).
              field(0, "length", Types.LONG).
              field(0, "checksum", Sha256.BEAM_INFO.type). // sha256
              field(0, "addToModulePath",Types.BOOLEAN).
              field(0, "operatingSystem", Types.nullable(OperatingSystem.BEAM_INFO.type)).
              field(0, "nativeLibraries", Types.generified(IList.BEAM_INFO.type, new Type[]{NativeLibrary.BEAM_INFO.type})).
              field(0, "extractNativeLibraries", Types.BOOLEAN).
              field(1, "groupId", Types.nullable(Types.STRING)).
              field(1, "artifactId", Types.nullable(Types.STRING)).
              field(1, "version", Types.nullable(SemanticVersionId.BEAM_INFO.type)).
              field(2, "cpuArchitecture", Types.nullable(CpuArchitecture.BEAM_INFO.type)).
              read(ProgramResource::new).
              write((value, writer) -> ProgramResource.$write(value, writer));
        // Sixteen fields are at 0, dictionaryBundlePath is at 1, and the two trust store fields
        // are at 2. dictionaryBundlePath is a plain string, while both trust store members are
        // nullable, the password typed with Password from the crypto package.
        case 2236:
          return
            ScottysAgent.<ProgramEnvironment>register(ProgramEnvironment.BEAM_INFO, "ProgramEnvironment").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "installationParameterValues", Types.generified(IList.BEAM_INFO.type, new Type[]{InstallationParameterValue.BEAM_INFO.type})).
              field(0, "service", Types.BOOLEAN).
              field(0, "softwareManagerSwReleaseId", SwReleaseId.BEAM_INFO.type).
              field(0, "swReleaseDirectory", Types.nullable(SwReleaseDirectory.BEAM_INFO.type)).
              field(0, "programDescriptorPath", Types.STRING).
              field(0, "installationDir", Types.STRING).
              field(0, "programId", Types.STRING).
              field(0, "programName", Types.STRING).
              field(0, "installedHost", Types.STRING).
              field(0, "host", Types.STRING).
              field(0, "hostProxySettings", ProxySettings.BEAM_INFO.type).
              field(0, "defaultLanguageTag", Types.STRING).
              field(0, "defaultUIScale", Types.DOUBLE).
              field(0, "executionContext", Types.nullable(Types.STRING)).
              field(0, "gotoURIQuery", Types.nullable(Types.STRING)).
              field(0, "gotoURIFragment", Types.nullable(Types.STRING)).
              field(1, "dictionaryBundlePath", Types.STRING).
              field(2, "trustStorePath", Types.nullable(Types.STRING)).
              field(2, "trustStorePassword", Types.nullable(Password.BEAM_INFO.type)).
              read(ProgramEnvironment::new).
              write((value, writer) -> ProgramEnvironment.$write(value, writer));
        // Six members are generified ILists, of resources, strings, installation parameters or JDK
        // parameters. Besides the typed field calls, transientField names ramSettings with no type
        // or number, while encodedRAMSettings is declared as an IByteList field at 1.
        case 2237:
          return
            ScottysAgent.<ProgramDescriptor>register(ProgramDescriptor.BEAM_INFO, "ProgramDescriptor").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "minSoftwareManagerSwReleaseId", SwReleaseId.BEAM_INFO.type).
              field(0, "swReleaseInfo", SwReleaseInfo.BEAM_INFO.type).
              field(0, "programId", Types.STRING).
              field(0, "programName", Types.STRING).
              field(0, "programType", ProgramType.BEAM_INFO.type).
              field(0, "serviceCapable", Types.BOOLEAN).
              field(0, "programResources", Types.generified(IList.BEAM_INFO.type, new Type[]{ProgramResource.BEAM_INFO.type})).
              field(0, "downloadLocations", Types.generified(IList.BEAM_INFO.type, new Type[]{Types.STRING})).
              field(0, "installationParameters", Types.generified(IList.BEAM_INFO.type, new Type[]{InstallationParameter.BEAM_INFO.type})).
              field(0, "jdkId", JdkId.BEAM_INFO.type).
              field(0, "jdkParameters", Types.generified(IList.BEAM_INFO.type, new Type[]{JdkParameter.BEAM_INFO.type})).
              field(0, "customizableJdkParameters", Types.generified(IList.BEAM_INFO.type, new Type[]{JdkParameter.BEAM_INFO.type})).
              field(0, "mainModule", Types.nullable(Types.STRING)).
              field(0, "mainClass", Types.STRING).
              field(0, "mainClassParameters", Types.generified(IList.BEAM_INFO.type, new Type[]{Types.STRING})).
              field(1, "requiresRootPrivileges", Types.BOOLEAN).
              field(1, "dictionaryBundleName", Types.STRING).
              field(1, "encodedRAMSettings", IByteList.BEAM_INFO.type).
              field(2, "startWithClasspath", Types.BOOLEAN).
              field(2, "dataTransferMethod", DataTransferMethod.BEAM_INFO.type).
              field(2, "programExecutionMode", ProgramExecutionMode.BEAM_INFO.type).
              transientField("ramSettings").
              read(ProgramDescriptor::new).
              write((value, writer) -> ProgramDescriptor.$write(value, writer));
        // Used as the nullable version field of ProgramResource.
        case 2239:
          return
            ScottysAgent.<SemanticVersionId>register(SemanticVersionId.BEAM_INFO, "SemanticVersionId").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "majorNo", Types.INT).
              field(0, "minorNo", Types.INT).
              field(0, "patchNo", Types.INT).
              field(0, "additionalBuildInformation", Types.nullable(Types.STRING)).
              read(SemanticVersionId::new).
              write((value, writer) -> SemanticVersionId.$write(value, writer));
        // Has the same two-long layout as ComputerId but its own id and case, so the two stay
        // distinct types.
        case 2244:
          return
            ScottysAgent.<InstallationId>register(InstallationId.BEAM_INFO, "InstallationId").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "mostSignificantBits", Types.LONG).
              field(0, "leastSignificantBits", Types.LONG).
              read(InstallationId::new).
              write((value, writer) -> InstallationId.$write(value, writer));
        // Holds two SwReleaseDirectory values, neither nullable; SwReleaseDirectory is defined in
        // the next case.
        case 2245:
          return
            ScottysAgent.<FallbackInfo>register(FallbackInfo.BEAM_INFO, "FallbackInfo").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "fallbackSwReleaseDirectory", SwReleaseDirectory.BEAM_INFO.type).
              field(0, "swReleaseDirectoryThatRequestedFallback", SwReleaseDirectory.BEAM_INFO.type).
              read(FallbackInfo::new).
              write((value, writer) -> FallbackInfo.$write(value, writer));
        // Pairs a SwReleaseId with an int versionNo.
        case 2246:
          return
            ScottysAgent.<SwReleaseDirectory>register(SwReleaseDirectory.BEAM_INFO, "SwReleaseDirectory").
              superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).
              field(0, "swReleaseId",SwReleaseId.BEAM_INFO.type).
              field(0, "versionNo", Types.INT).
              read(SwReleaseDirectory::new).
              write((value, writer) -> SwReleaseDirectory.$write(value, writer));
        // Unlike the value types above, its superclass is FacelessBeamableValue. Two field calls
        // share one line, which changes nothing in the chain.
        case 2657:
          return
            ScottysAgent.<RamSettings>register(RamSettings.BEAM_INFO, "RamSettings").
              superClass(FacelessBeamableValue.BEAM_INFO.beamId()).
              field(0, "minHeapSize", Types.INT).field(0, "maxHeapSize", Types.INT).
              field(0, "maxHeapSizeRel", Types.INT).
              read(RamSettings::new).
              write((value, writer) -> RamSettings.$write(value, writer));
        // Name-only, like ProgramExecutionMode; ProgramDescriptor references it for its
        // dataTransferMethod field.
        case 6122:
          return ScottysAgent.<DataTransferMethod>register(DataTransferMethod.BEAM_INFO, "DataTransferMethod");
        // Registers the nested ProgramEnvironment.FacelessProxySettings with FacelessBeamableValue
        // as superclass and no field calls, so its definition carries only a superclass, a reader
        // and a writer.
        case 6198:
          return
            ScottysAgent.<ProgramEnvironment.FacelessProxySettings>register(ProgramEnvironment.FacelessProxySettings.BEAM_INFO, "ProgramEnvironment$Unused").
              superClass(FacelessBeamableValue.BEAM_INFO.beamId()).
              read(ProgramEnvironment.FacelessProxySettings::new).
              write((value, writer) -> ProgramEnvironment.FacelessProxySettings.$write(value, writer));
        // Ids in group 779 without a case return null here.
        default:
          return null;
      }
    }
    // Any group other than 772 and 779 ends here with null.
    return null;
  }
}
