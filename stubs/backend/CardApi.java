/*
 * Part of the backend stand-in: endpoints of one area (see LibraryServer).
 */
package backend;

final class CardApi extends Api {

	static void register(LibraryServer s) {
	}
}
