/*
 * Stand-in, part of StandInServer: answers the game site, the game API and the native API
 * from what it holds in memory.
 */
package jp.melvoza.standin;

class GameStandIn {
    final StandInServer server;

    GameStandIn(StandInServer server) {
        this.server = server;
    }
}
