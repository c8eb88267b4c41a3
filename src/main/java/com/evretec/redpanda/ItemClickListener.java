/*
 * Callback for a tap on a list or grid item, given the item's position.
 */
package com.evretec.redpanda;

public interface ItemClickListener {
    void onItemClick(int position);
}
