package com.dravelix.moshin.create;

/**
 * Receives move and dismiss events for list items.
 */
public interface ItemTouchHelperAdapter {

  void onItemDismiss(int position);

  /**
   * Both positions are adapter positions, as passed by SimpleItemTouchHelperCallback.onMove.
   */
  void onItemMove(int fromPosition, int toPosition);
}
