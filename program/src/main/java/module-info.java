/**
 * Declares the module's dependencies and exported packages, uses DictionaryBundleProvider as a
 * service, and registers two ScottysAgent implementations as providers.
 */
module com.calnolio.program {
	requires org.jetbrains.annotations;
	requires com.calnolio.base;
	requires com.calnolio.file;

	exports com.calnolio.program;
	exports com.calnolio.program.dictionary;
	exports com.calnolio.program.dictionary.underthehood;

	uses com.calnolio.program.dictionary.underthehood.DictionaryBundleProvider;

	provides com.calnolio.base.scotty.underthehood.ScottysAgent with
		com.calnolio.program.dictionary.underthehood._ScottysAgent,
		com.calnolio.program._ScottysAgent;
}
