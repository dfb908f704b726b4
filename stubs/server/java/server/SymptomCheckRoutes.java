/*
 * Stand-in backend (see StandInServer): placeholder for an area that is not yet served.
 */
package server;

class SymptomCheckRoutes {

    static void register(StandInServer server) {
    }
}
