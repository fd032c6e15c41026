/*
 * Part of the backend stand-in: endpoints of one area (see LibraryServer).
 */
package backend;

final class ShelfApi extends Api {

	static void register(LibraryServer s) {
	}
}
