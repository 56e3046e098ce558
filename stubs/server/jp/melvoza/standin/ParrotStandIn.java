/*
 * Stand-in, part of StandInServer: answers the Parrot device and user API (/api/v1/register, /api/v1/device), the log API (/tr/{mine_id}) and the ads paths
 * from what it holds in memory.
 */
package jp.melvoza.standin;

class ParrotStandIn {
    final StandInServer server;

    ParrotStandIn(StandInServer server) {
        this.server = server;
    }
}
