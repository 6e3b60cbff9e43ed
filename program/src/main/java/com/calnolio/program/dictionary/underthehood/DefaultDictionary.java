/*
 * Serializable dictionary that keeps a two-level map from language tag to resource key to
 * translation, plus the target language tag it was built for. Builders create it with the public
 * constructor, fill it with addTranslation and store it with write. Consumers rebuild it with
 * read, which goes through the Scotty materializer and the protected reader constructor registered
 * in _ScottysAgent. The reader constructor and $write must handle the same fields in the same
 * order, because one decodes exactly what the other encodes.
 */
package com.calnolio.program.dictionary.underthehood;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.program.dictionary.Dictionary;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class DefaultDictionary extends BeamableObject implements Dictionary
{
	public static final BeamInfo<DefaultDictionary> BEAM_INFO = BeamInfo.of(DefaultDictionary.class, 779, 0xA60);

	/**
	 * Asks the materializer for a DefaultDictionary object graph from the particle stream, then
	 * exposes it only through the Dictionary interface.
	 */
	public static Dictionary read(RByteTunnel input) throws IOException
	{
		return Scotty.newMaterializer(ParticleTunnels.read(input)).materializeObjectGraph(DefaultDictionary.class);
	}

	/**
	 * Set once at construction, returned by targetLanguageTag() and written first by $write.
	 */
	private final String targetLanguageTag;
	// language tag -> (resource key -> translation)
	private final WMap<String, WMap<String, String>> translations;

	@EnhancedBySuperJava
	public DefaultDictionary(String targetLanguageTag)
	{
		this.targetLanguageTag = targetLanguageTag;
		// Starts empty; inner maps come from the WMap::of supplier in addTranslation.
		this.translations = WMap.of();
		// Validation runs after both final fields are assigned, so it sees the finished object.
		BEAM_INFO.validate(this);
	}

	@Override
	public String translateIfPresent(@NotNull String resourceKey, @NotNull String languageTag)
	{
		// A missing language and a missing key both yield null. For example, asking for "title" in
		// "de" on a dictionary holding only "en" entries returns null without looking at any inner
		// map.
		WMap<String, String> languageTranslations = translations.getOrNull(languageTag);

		return languageTranslations == null
				? null
				: languageTranslations.getOrNull(resourceKey);
	}

	@Override
	public @NotNull String targetLanguageTag()
	{
		return targetLanguageTag;
	}

	public void addTranslation(
			@NotNull String resourceKey,
			@NotNull String languageTag, @NotNull String translation)
	{
		// presentReturningValue yields the inner map for languageTag, with WMap::of supplying one
		// for a tag that has none yet. The translation is then injected into that map under
		// resourceKey.
		translations.presentReturningValue(languageTag, WMap::of).inject(resourceKey, translation);
	}

	public void write(WByteTunnel output) throws IOException
	{
		// Uses protocol version V9 with binary encoding; the flush pushes the beamed graph through
		// to output before the method returns.
		Scotty
				.newTransporter(TransporterSettings.Version.V9, TransporterSettings.Encoding.BINARY, ParticleTunnels.write(output))
				.beamObjectGraph(this)
				.flush();
	}

	@GeneratedBySuperJava
	public BeamId beamId()
	{
		return BEAM_INFO.beamId();
	}

	/**
	 * Called by the materializer through the registration in _ScottysAgent. It reads
	 * targetLanguageTag and then the nested map, the same order in which $write produces them.
	 */
	@GeneratedBySuperJava
	protected DefaultDictionary(BeamableObjectReader reader) throws IOException
	{
		super(reader);
		ValueReader values = reader.position("targetLanguageTag");
		this.targetLanguageTag = values.readString();
		// Each GenericReader array holds a key reader followed by a value reader. Outer keys are
		// strings; each outer value is a nested WMap whose keys and values are also strings.
		this.translations = values.readBeamable(WMap.class, new GenericReader[]{
				ValueReader::readString,
				innerValues -> innerValues.readBeamable(WMap.class,
						new GenericReader[]{ValueReader::readString, ValueReader::readString})});
		// Checks the rebuilt object against BEAM_INFO only after both fields are filled.
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(DefaultDictionary dictionary, ValueWriter writer) throws IOException
	{
		// Emits the tag, then the nested map with per-element writers. The casts restore String
		// and WMap types for the elements the generic writers receive.
		writer.writeString(dictionary.targetLanguageTag)
				.writeBeamable(dictionary.translations, new GenericWriter[]{
						(keyWriter, key) -> keyWriter.writeString((String) key),
						(mapWriter, map) -> mapWriter.writeBeamable((WMap) map, new GenericWriter[]{
								(innerWriter, innerKey) -> innerWriter.writeString((String) innerKey),
								(innerWriter, value) -> innerWriter.writeString((String) value)})});
	}
}
