/*
 * Stand-in, part of StandInServer: answers the purchase API (/native/getProductList and the other purchase calls)
 * from what it holds in memory.
 */
package jp.melvoza.standin;

class PurchaseStandIn {
    final StandInServer server;

    PurchaseStandIn(StandInServer server) {
        this.server = server;
    }
}
