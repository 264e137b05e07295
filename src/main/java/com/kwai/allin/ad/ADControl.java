/*
 * Builds an ADCell from one request's fields. The seq is read from the listener once, here, or set
 * to "" when there is no listener, so the cell's later reports reuse that value.
 */
package com.kwai.allin.ad;

/** Builds the cells that carry requests to the channels. */
public class ADControl {

    public static ADCell createCell(String slotId, int type, int callFrom, String channel, OnADListener listener) {
        ADCell cell = new ADCell();
        cell.slotId = slotId;
        cell.type = type;
        cell.callFrom = callFrom;
        cell.channel = channel;
        cell.listener = listener;
        cell.seq = listener == null ? "" : listener.getSeq();
        return cell;
    }
}
