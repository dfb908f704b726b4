/*
 * Stand-in backend (see StandInServer): placeholder for an area that is not yet served.
 */
package server;

class CountryInfoRoutes {

    static void register(StandInServer server) {
    }
}
