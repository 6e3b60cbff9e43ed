// Stand-in for com.calnolio.file (the maker's library, not served by any registry): written from the program's calls.
module com.calnolio.file {
	requires transitive com.calnolio.base;

	exports com.calnolio.file;

	provides com.calnolio.base.scotty.underthehood.ScottysAgent with com.calnolio.file._ScottysAgent;
}
