/**
 * Declares the example module and the three library modules it reads.
 */
module com.calnolio.example {
	requires com.calnolio.base;
	requires com.calnolio.file;
	requires com.calnolio.program;
}
