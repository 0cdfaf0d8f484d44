/*
 * Shows a car's photos as thumbnails in a RecyclerView, supports drag reordering and swipe
 * dismissal through ItemTouchHelperAdapter, and deletes photos through a button on each thumbnail.
 * The adapter works on the list given to its constructor, so getPhotos returns that same list in
 * its current order. Photos removed with the delete button are collected for getDeletedPhotos.
 * Each bind loads the image with Glide and shows the "new" badge, spinner and delete button
 * according to the item's state and whether the car is sold.
 */
package com.dravelix.moshin.create;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.ImageItem;
import com.dravelix.moshin.R;

import java.util.ArrayList;

import timber.log.Timber;

public class CarPhotosAdapter extends RecyclerView.Adapter<CarPhotosAdapter.CarViewHolder> implements ItemTouchHelperAdapter
{
    /**
     * deletedPhotos stays null until the first removeItem call.
     */
    private ArrayList<ImageItem> photos, deletedPhotos;
    /**
     * Only its IsSold flag is read here, to decide whether delete buttons appear.
     */
    private Car currentCar;

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Removing first shifts later items. Re-inserting at toPosition then gives the dragged
        // order that getPhotos returns.
        ImageItem prev = photos.remove(fromPosition);
        photos.add(toPosition, prev);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // A swipe-dismissed item is dropped without being recorded in deletedPhotos. Only removeItem
        // records it.
        photos.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Highlights itself light gray while the touch helper has it selected. mContext and currCar
     * are set by onCreateViewHolder, not by this constructor.
     */
    public static class CarViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnLongClickListener
    {

        ImageView img, imgNewIcon;
        Button btn;
        ProgressBar progressBar;
        Context mContext;
        Car currCar;
        public CarViewHolder(View v)
        {
            super(v);
            img = v.findViewById(R.id.rvItemImg);
            btn = v.findViewById(R.id.carThumbDelete);
            progressBar = v.findViewById(R.id.carPhotoProgressBar);
            imgNewIcon = v.findViewById(R.id.imgNewIcon);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Color 0 is fully transparent, which removes the highlight.
            itemView.setBackgroundColor(0);
        }

        @Override
        public boolean onLongClick(View v) {

            Timber.d("Long press...");
            // Returning true consumes the long press, so no further long-click handling runs.
            return true;
        }
    }

    public CarPhotosAdapter(ArrayList<ImageItem> photos, Car currentCar)
    {
        this.photos = photos;
        this.currentCar = currentCar;
    }

    @Override
    public int getItemCount()
    {
        return photos.size();
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_recycle_view_item, parent, false);

        CarViewHolder carHolder = new CarViewHolder(v);
        carHolder.mContext = parent.getContext();
        carHolder.currCar = currentCar;
        // IsSold is read when the holder is created, for its click listener, and again at each bind.
        if (currentCar.IsSold)
            carHolder.btn.setVisibility(View.GONE);
        else
            carHolder.btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag holds the item bound most recently, so a recycled holder deletes the
                    // photo it currently shows rather than the one it first displayed.
                    ImageItem toDelete = (ImageItem) v.getTag();
                    removeItem(toDelete);
                }
            });

        return carHolder;
    }

    @Override
    public void onBindViewHolder(CarViewHolder holder, int position)
    {
        // Must be set on every bind; the delete listener relies on this tag.
        holder.btn.setTag(photos.get(position));

        Uri uri = photos.get(position).getImageURI();

        // Loads through the context saved at creation, into this holder's image view.
        Glide.with(holder.mContext).load(uri).asBitmap().into(holder.img);
        // state 2: already uploaded, no "new" badge
        if (photos.get(position).getState() != ImageItem.STATE_OLD)
            holder.imgNewIcon.setVisibility(View.VISIBLE);
        else
            holder.imgNewIcon.setVisibility(View.GONE);
        // state 3: still in progress, show spinner instead of delete button
        if (photos.get(position).getState() == ImageItem.STATE_INPROCESS)
        {
            holder.btn.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setIndeterminate(true);
        }
        else
        {
            holder.progressBar.setVisibility(View.GONE);
            // Holders are reused, so a button hidden for an in-process item must be shown again
            // here unless the car is sold.
            holder.btn.setVisibility(currentCar.IsSold ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void addItem(ImageItem item)
    {
        photos.add(item);
        // After add, the new item sits at the last index, size - 1.
        this.notifyItemInserted(photos.size() - 1);
    }

    public void removeItem(int position)
    {
        ImageItem deletedPhoto = photos.remove(position);
        // The list is created lazily, so it stays null if nothing has been deleted with this
        // method.
        if (deletedPhotos == null) deletedPhotos = new ArrayList<>();
        deletedPhotos.add(deletedPhoto);
        // Notifying the same position lets RecyclerView animate the removal and shift the later
        // rows.
        this.notifyItemRemoved(position);
    }

    public void removeItem(ImageItem item)
    {
        // Matches by equals. An item already removed, e.g. by a second quick tap, is left alone.
        int position = photos.indexOf(item);
        if (position >= 0)
            removeItem(position);
    }

    /**
     * Returns null until removeItem has run at least once, so callers must handle null.
     */
    public ArrayList<ImageItem> getDeletedPhotos() {
        return deletedPhotos;
    }

    /**
     * The same list object passed to the constructor, reflecting every add, removal and drag move.
     */
    public ArrayList<ImageItem> getPhotos() {
        return photos;
    }
}
