// Stand-in for the GpNoti push SDK's server environment.
package jp.melvoza.game.common.gpnoti.model;

public enum Environment {
    development, production
}
