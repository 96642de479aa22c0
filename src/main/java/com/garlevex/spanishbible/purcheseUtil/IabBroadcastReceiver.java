/*
 * Holder for the callback interface that the purchases-updated broadcast is delivered to; it keeps
 * no state.
 */
package com.garlevex.spanishbible.purcheseUtil;

/**
 * Holds the listener for the billing service's "purchases updated" broadcast.
 */
public class IabBroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}
