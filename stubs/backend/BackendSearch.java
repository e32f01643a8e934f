/*
 * Part of the backend stand-in (see Backend.java): the endpoints of issue 4's screens.
 */
package backend;

class BackendSearch {

    static void register(Backend b) {
    }
}
