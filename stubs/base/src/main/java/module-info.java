// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
module com.calnolio.base {
	exports com.calnolio.base.collection.iterate;
	exports com.calnolio.base.collection.list;
	exports com.calnolio.base.collection.map;
	exports com.calnolio.base.collection.set;
	exports com.calnolio.base.crypto;
	exports com.calnolio.base.io;
	exports com.calnolio.base.io.base64;
	exports com.calnolio.base.io.bytes;
	exports com.calnolio.base.io.encrypted;
	exports com.calnolio.base.io.map;
	exports com.calnolio.base.io.named;
	exports com.calnolio.base.io.particle;
	exports com.calnolio.base.io.ram;
	exports com.calnolio.base.io.signed;
	exports com.calnolio.base.io.sugar;
	exports com.calnolio.base.io.typed;
	exports com.calnolio.base.io.zip;
	exports com.calnolio.base.misc;
	exports com.calnolio.base.scotty;
	exports com.calnolio.base.scotty.tool;
	exports com.calnolio.base.scotty.underthehood;
	exports com.calnolio.base.sugar;
	exports com.calnolio.base.superjava;
	exports com.calnolio.base.time;

	uses com.calnolio.base.scotty.underthehood.ScottysAgent;

	provides com.calnolio.base.scotty.underthehood.ScottysAgent with
		com.calnolio.base.scotty._ScottysAgent;
}
