package com.dravelix.moshin.create;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelix.moshin.POJO.Car;

/**
 * An implementation of {@link ItemTouchHelper.Callback} that enables horizontal drag & drop,
 * started by an item long-press. Swiping is disabled.<br/> <br/>
 *
 * Expects the view holders to be {@link CarPhotosAdapter.CarViewHolder} instances.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

  private final ItemTouchHelperAdapter mAdapter;
  /**
   * IsSold is read on every getMovementFlags call, so a change to the car applies to the next
   * drag.
   */
  private final Car currentCar;

  public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, Car car) {
    mAdapter = adapter;
    currentCar = car;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return false;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    final int dragFlags;
    if (currentCar.IsSold) {
      dragFlags = 0; //no reordering if car is sold
    } else
      dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

    // Swipe flags are always 0, matching isItemViewSwipeEnabled, so onSwiped is not expected to
    // fire.
    return makeMovementFlags(dragFlags, 0);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                        RecyclerView.ViewHolder target) {
    // Notify the adapter of the move
    mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    // Returning true tells ItemTouchHelper the item has moved, so the adapter must already have
    // moved it in onItemMove.
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // Notify the adapter of the dismissal
    mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
  }

  /**
   * The cast assumes every holder is a CarPhotosAdapter.CarViewHolder. Any other holder type
   * throws ClassCastException.
   */
  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // We only want the active item to change
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
      // Let the view holder know that this item is being moved or dragged
      ((CarPhotosAdapter.CarViewHolder) viewHolder).onItemSelected();
    }

    super.onSelectedChanged(viewHolder, actionState);
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // super runs first so the helper resets the view before the holder restores its idle look.
    super.clearView(recyclerView, viewHolder);

    // Tell the view holder it's time to restore the idle state
    ((CarPhotosAdapter.CarViewHolder) viewHolder).onItemClear();
  }
}
