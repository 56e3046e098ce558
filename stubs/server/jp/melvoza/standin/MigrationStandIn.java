/*
 * Stand-in, part of StandInServer: answers the game API calls of the migration flows (continue, user, entry, backup, publish, migration)
 * from what it holds in memory.
 */
package jp.melvoza.standin;

class MigrationStandIn {
    final StandInServer server;

    MigrationStandIn(StandInServer server) {
        this.server = server;
    }
}
