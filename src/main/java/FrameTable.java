/**
 * Declares one constant array of 58 shorts, several of them -1, shared through this interface.
 */
interface FrameTable {

	public static final short[] frameMap = {
		-1, 0, -1, -1, 1, -1, 3, 4, 5, 6,
		-1, -1, 7, 9, 10, 11, 12, 12, 13, 15,
		18, 19, 20, 22, 24, 25, 26, 27, 28, 29,
		30, 31, 28, 32, 0, 34, 35, 36, 37, 21,
		38, 39, 40, 21, 42, 43, 32, 48, 49, 46, 
		47, 50, 51, 50, 47, -1, 53, 55
	};
}
