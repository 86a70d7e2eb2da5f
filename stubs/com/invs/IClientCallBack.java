/*
 * Stand-in for the YinNa reader SDK (com.invs), which no registry serves: told of a change of the
 * Bluetooth link.
 */
package com.invs;

public interface IClientCallBack {
    void onBtState(boolean connected);
}
