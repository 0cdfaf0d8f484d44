/*
 * Binds car search results to a RecyclerView, using a single null entry at the end of carList as a
 * loading footer that getItemViewType turns into a spinner row. setLoadingState adds or removes
 * that footer, addCarList drops it before appending the next page, and clearList empties the list
 * and resets the flag. onBindViewHolder fills each card and colors fields that match the current
 * Query in the accent color, with extra marks and colors for admin users. sendSoldRequest either
 * confirms and posts a sold update for the user's own ad or sends a sold message through the
 * model, reporting the outcome to the ISearchResultView context.
 */
package com.dravelix.moshin.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravelix.moshin.DravelixApp;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.IMoshinModel;
import com.dravelix.moshin.sharedmodel.ISendSoldMsgListener;
import com.dravelix.moshin.sharedmodel.RxServices;

import java.util.ArrayList;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for real car entries; getItemViewType returns it for any non-null element, and
     * onCreateViewHolder inflates result_item for it.
     */
    private final int VIEW_TYPE_ITEM = 0;
    /**
     * View type for the null footer entry, inflated from loading_item.
     */
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * True while a null footer sits at the end of carList; setLoadingState checks it so a second
     * footer is never added and a real car is never removed as if it were the footer.
     */
    private boolean loadingState = false;
    /**
     * May hold one trailing null as the loading footer, so code reading it must expect a null at
     * the last index while loadingState is true.
     */
    private ArrayList<Car> carList;
    private final OnItemClickListener listener;
    /**
     * Taken from DravelixApp; read for the current user's admin flag on every bind and used to
     * post sold updates and sold messages.
     */
    private IMoshinModel model;
    /**
     * Search criteria; onBindViewHolder compares car fields with its names for highlighting, and
     * its searchMode decides which sold flow sendSoldRequest takes.
     */
    private Query query;
    private Context mContext;
    /**
     * The same object as mContext, cast in the constructor; receives the result text of a sold
     * message.
     */
    private ISearchResultView searchResultView;

    /**
     * The context must implement ISearchResultView, and its application must be DravelixApp, or
     * these casts throw ClassCastException. carList is kept by reference, so later adds and
     * removes change the caller's list.
     */
    public CarListAdapter(ArrayList<Car> carList, Query query, Context context, OnItemClickListener listener) {
        this.carList = carList;
        this.listener = listener;
        this.query = query;

        model = ((DravelixApp) context.getApplicationContext()).getMoshinModel();
        this.mContext = context;
        this.searchResultView = (ISearchResultView) context;
    }

    /**
     * Example: with 10 cars, setLoadingState(true) appends null at index 10 and notifies that
     * insert; a second true call adds nothing; setLoadingState(false) then removes index 10. A
     * false call while no footer is shown removes nothing.
     */
    public void setLoadingState(boolean state) {
        if (state) {
            if (!loadingState) {
                carList.add(null);
                notifyItemInserted(carList.size() - 1);
            }
        } else {
            // The size check avoids remove(-1) when the shared list has been emptied while the
            // flag is still set.
            if (loadingState && carList.size() > 0) {
                int lastIndex = carList.size() - 1;
                carList.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
        }
        // Recorded after the list change in both branches, so the flag matches whether the footer
        // was just added or removed.
        loadingState = state;
    }

    public void addCarList(ArrayList<Car> carList) {
        // Removing the footer first keeps the null at the end; otherwise it would sit between
        // pages and render as a spinner row among the cars.
        this.setLoadingState(false);
        this.carList.addAll(carList);
        notifyDataSetChanged();
    }

    public void clearList() {
        carList.clear();
        // The footer null was cleared with the rest, so the flag is reset; left true, the next
        // setLoadingState(false) would remove the last real car instead.
        loadingState = false;
        notifyDataSetChanged();
    }

    /**
     * Looks up every card view once per inflated row; onBindViewHolder checks most of these text
     * fields for null before using them.
     */
    public static class CarViewHolder extends RecyclerView.ViewHolder {
        final ImageView carImageView;
         TextView brandTextView;
         TextView modelTextView;
         TextView yearTextView;
         TextView transmissionTextView;
         TextView locationTextView;
         TextView priceTextView;
         TextView fuelTextView;
         TextView volumeTextView;
         TextView colorTextView;
         TextView mileageTextView;
         ImageView soldImageView;
         ImageView newCornerImageView;
         ImageView topCornerImageView;
         ImageView deleteCarImageView;
         TextView lastUpdateTimeTextView;
         TextView viewCounterTextView;
         LinearLayout carShortInfo;
         LinearLayout cardLinearLayout;
         CardView cardView;

         /**
          * Set by onCreateViewHolder from the parent after construction, since the constructor
          * only receives the row view; binding uses it for Glide and resources.
          */
         Context mContext;

        public CarViewHolder(View itemView) {
            super(itemView);
            carImageView = itemView.findViewById(R.id.carImageView);

            brandTextView = itemView.findViewById(R.id.brandTextView);
            modelTextView = itemView.findViewById(R.id.modelTextView);
            yearTextView = itemView.findViewById(R.id.yearTextView);
            transmissionTextView = itemView.findViewById(R.id.transmissionTextView);
            locationTextView = itemView.findViewById(R.id.locationTextView);
            priceTextView = itemView.findViewById(R.id.priceTextView);
            fuelTextView = itemView.findViewById(R.id.fuelTextView);
            volumeTextView = itemView.findViewById(R.id.volumeTextView);
            colorTextView = itemView.findViewById(R.id.colorTextView);
            mileageTextView = itemView.findViewById(R.id.mileageTextView);
            soldImageView = itemView.findViewById(R.id.soldImageView);
            newCornerImageView = itemView.findViewById(R.id.newCornerImageView);
            topCornerImageView = itemView.findViewById(R.id.topCornerImageView);
            deleteCarImageView = itemView.findViewById(R.id.deleteCarImageView);
            lastUpdateTimeTextView = itemView.findViewById(R.id.lastUpdateTimeTextView);
            viewCounterTextView = itemView.findViewById(R.id.viewCounterTextView);
            carShortInfo = itemView.findViewById(R.id.carShortInfoLayout);
            cardLinearLayout = itemView.findViewById(R.id.cardLinearLayout);
            cardView = itemView.findViewById(R.id.card_view);
        }

        /**
         * Sets a fresh click listener on each bind, so a recycled row reports the car now bound to
         * it rather than an earlier one.
         */
        public void bind(final Car item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Row shown for the null footer entry while more results load.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Called with the tapped car by the listener that CarViewHolder.bind installs.
     */
    public interface OnItemClickListener {
        void onItemClick(Car car);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only yields VIEW_TYPE_ITEM or VIEW_TYPE_LOADING, so one of these two
        // branches is taken.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.result_item, parent, false);
            CarViewHolder carViewHolder = new CarViewHolder(v);
            carViewHolder.mContext = parent.getContext();
            return carViewHolder;
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_item, parent, false);
            return new LoadingViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Every view on a card is set or reset here, because a recycled holder keeps the previous
        // car's state until rebound.
        if (holder instanceof CarViewHolder) {
            CarViewHolder carViewHolder = (CarViewHolder) holder;
            Car car = carList.get(position);

            // Only a positive FirstPhotoId is requested from the server; the else branch sets the
            // placeholder directly, which also clears an image left by the previous car on a
            // recycled row.
            if (car.FirstPhotoId > 0) {
                // The URL is the string returned by RxServices.serverUrl followed by CarId,
                // FirstPhotoId and PhotoType 2 as query values; e.g. CarId 42 and photo 7 append
                // 42&PhotoId=7&PhotoType=2.
                String urlStr = RxServices.serverUrl("https://cars.example/carservices//ClientServices.aspx?Oper=GetPhoto&CarId=")
                        + car.CarId + "&PhotoId=" + car.FirstPhotoId + "&PhotoType=" + 2;
                Log.v("GETPHOTO", "Getting photo " + urlStr);
                // Glide shows car_empty2 until the photo arrives and center-crops the result into
                // the card image.
                Glide.with(carViewHolder.mContext).load(urlStr).placeholder(R.drawable.car_empty2).centerCrop().into(carViewHolder.carImageView);
            } else {
                carViewHolder.carImageView.setImageResource(R.drawable.car_empty2);
            }

            carViewHolder.bind(carList.get(position), listener);

            Resources resources = carViewHolder.mContext.getResources();
            // Accent marks a field that matches the query and grey one that does not; both colors
            // are resolved once per bind.
            int accentColor = resources.getColor(R.color.colorAccentDark);
            int greyColor = resources.getColor(R.color.colorGrey);

            carViewHolder.cardView.setUseCompatPadding(true);
            carViewHolder.soldImageView.setVisibility(car.IsSold ? View.VISIBLE : View.GONE);
            // The new badge is suppressed for top cars, so a car that is both new and top shows
            // only the top corner.
            carViewHolder.newCornerImageView.setVisibility(car.isNew() && !car.IsTop ? View.VISIBLE : View.GONE);
            carViewHolder.topCornerImageView.setVisibility(car.IsTop ? View.VISIBLE : View.GONE);

            // Defaults restored for every car: delete icon hidden, black price and a transparent
            // info strip, so a yellow strip from a previous unmoderated car does not carry over.
            carViewHolder.deleteCarImageView.setVisibility(View.GONE);
            carViewHolder.priceTextView.setTextColor(resources.getColor(R.color.colorBlack));
            carViewHolder.carShortInfo.setBackgroundColor(resources.getColor(android.R.color.transparent));

            // Admins see unmoderated cars on a yellow strip; other users never get it.
            if (!car.IsModerate && model.GetCurrUsr().IsAdmin) {
                carViewHolder.carShortInfo.setBackgroundColor(resources.getColor(R.color.colorYellow));
            }

            if (carViewHolder.brandTextView != null) {
                carViewHolder.brandTextView.setText(car.BrandName);
                // Brand hides when its text is empty and turns accent only when it equals the
                // query's BrandName exactly.
                carViewHolder.brandTextView.setVisibility(carViewHolder.brandTextView.getText().length() == 0 ? View.GONE : View.VISIBLE);
                carViewHolder.brandTextView.setTextColor(query.BrandName.equals(car.BrandName) ? accentColor : greyColor);
            }

            if (carViewHolder.modelTextView != null) {
                carViewHolder.modelTextView.setText(car.ModelName);
                // Example: a car whose ModelName equals the all_txt string hides this field; any
                // other name is shown and highlighted when it equals query.ModelName.
                carViewHolder.modelTextView.setVisibility(car.ModelName.equals(resources.getString(R.string.all_txt)) ? View.GONE : View.VISIBLE);
                carViewHolder.modelTextView.setTextColor(query.ModelName.equals(car.ModelName) ? accentColor : greyColor);
            }

            if (carViewHolder.yearTextView != null) {
                carViewHolder.yearTextView.setText(car.YearName);
                carViewHolder.yearTextView.setVisibility(car.YearName.equals(resources.getString(R.string.all_txt)) ? View.GONE : View.VISIBLE);
                // Year is not compared with the car's value: it is accent whenever the query sets
                // either year bound, and grey only when both bounds equal the all_txt string.
                carViewHolder.yearTextView.setTextColor(query.YearBegName.equals(resources.getString(R.string.all_txt)) && query.YearEndName.equals(mContext.getString(R.string.all_txt)) ? greyColor : accentColor);
            }

            if (carViewHolder.transmissionTextView != null) {
                carViewHolder.transmissionTextView.setText(car.TransmissionName);
                carViewHolder.transmissionTextView.setVisibility(car.TransmissionName.equals(resources.getString(R.string.all_txt)) ? View.GONE : View.VISIBLE);
                carViewHolder.transmissionTextView.setTextColor(query.TransmissionName.equals(car.TransmissionName) ? accentColor : greyColor);
            }

            if (carViewHolder.locationTextView != null) {
                carViewHolder.locationTextView.setText(car.LocationName);
                carViewHolder.locationTextView.setVisibility(car.LocationName.equals(resources.getString(R.string.all_txt)) ? View.GONE : View.VISIBLE);
                carViewHolder.locationTextView.setTextColor(query.LocationName.equals(car.LocationName) ? accentColor : greyColor);
            }

            // Price keeps the black color set above and hides when getPriceStr yields an empty
            // string.
            if (carViewHolder.priceTextView != null) {
                carViewHolder.priceTextView.setText(car.getPriceStr());
                carViewHolder.priceTextView.setVisibility(carViewHolder.priceTextView.getText().length() == 0 ? View.GONE : View.VISIBLE);
            }

            if (carViewHolder.fuelTextView != null) {
                carViewHolder.fuelTextView.setText(car.FuelName);
                carViewHolder.fuelTextView.setVisibility(car.FuelName.equals(resources.getString(R.string.all_txt)) ? View.GONE : View.VISIBLE);
                carViewHolder.fuelTextView.setTextColor(query.FuelName.equals(car.FuelName) ? accentColor : greyColor);
            }

            if (carViewHolder.volumeTextView != null) {
                carViewHolder.volumeTextView.setText(car.VolumeName);
                carViewHolder.volumeTextView.setVisibility(car.VolumeName.equals(resources.getString(R.string.all_txt)) ? View.GONE : View.VISIBLE);
                carViewHolder.volumeTextView.setTextColor(query.VolumeName.equals(car.VolumeName) ? accentColor : greyColor);
            }

            if (carViewHolder.colorTextView != null) {
                carViewHolder.colorTextView.setText(car.ColorName);
                carViewHolder.colorTextView.setVisibility(car.ColorName.equals(resources.getString(R.string.all_txt)) ? View.GONE : View.VISIBLE);
                carViewHolder.colorTextView.setTextColor(query.ColorName.equals(car.ColorName) ? accentColor : greyColor);
            }

            if (carViewHolder.mileageTextView != null) {
                carViewHolder.mileageTextView.setText(car.MileageName);
                carViewHolder.mileageTextView.setVisibility(car.MileageName.equals(resources.getString(R.string.all_txt)) ? View.GONE : View.VISIBLE);
                // Mileage follows the same rule as year: accent if either query bound differs from
                // all_txt.
                carViewHolder.mileageTextView.setTextColor(query.MileageBegName.equals(resources.getString(R.string.all_txt)) && query.MileageEndName.equals(mContext.getString(R.string.all_txt)) ? greyColor : accentColor);
            }

            if (carViewHolder.lastUpdateTimeTextView != null) {
                carViewHolder.lastUpdateTimeTextView.setText(car.getLastUpdateTimeStr());
                carViewHolder.lastUpdateTimeTextView.setVisibility(carViewHolder.lastUpdateTimeTextView.getText().length() == 0 ? View.GONE : View.VISIBLE);
            }

            if (carViewHolder.viewCounterTextView != null) {
                String str_viewerCount = car.getViewerCountStr();
                // Admins get the car and source ids appended; e.g. a viewer string of 15 with
                // CarId 42 and SourceId 3 becomes 15(#42-3).
                if (model.GetCurrUsr().IsAdmin)
                    str_viewerCount += ("(#" + car.CarId + "-" + car.SourceId + ")");
                carViewHolder.viewCounterTextView.setText(str_viewerCount);
                carViewHolder.viewCounterTextView.setVisibility(carViewHolder.viewCounterTextView.getText().length() == 0 ? View.GONE : View.VISIBLE);
            }

            // For admins this overrides the query-based brand and model colors: UsrColor 1 gives
            // green, any other positive value red, and zero or below black.
            if (model.GetCurrUsr().IsAdmin) {

                if (car.UsrColor > 0) {
                    carViewHolder.brandTextView.setTextColor(resources.getColor(car.UsrColor == 1 ? R.color.green : R.color.red_error));
                    carViewHolder.modelTextView.setTextColor(resources.getColor(car.UsrColor == 1 ? R.color.green : R.color.red_error));
                } else {
                    carViewHolder.brandTextView.setTextColor(resources.getColor(R.color.colorBlack));
                    carViewHolder.modelTextView.setTextColor(resources.getColor(R.color.colorBlack));
                }

            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The footer spinner has no progress value, so it is set to indeterminate.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * In SHOW_MY_ADS mode it asks for confirmation, then marks the car sold and posts it through
     * model.putCar with UpdateCar; in any other mode it calls model.sendSoldMsg for the car id and
     * shows the outcome text through searchResultView.
     */
    private void sendSoldRequest(final Car car) {
        if (query.searchMode == Const.SHOW_MY_ADS) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Set before the map is built; onError sets it back to false, and only
                            // onCompleted refreshes the list, so the sold badge is redrawn after a
                            // successful update.
                            car.IsSold = true;
                            Map<String, String> car_map = model.GetCurrUsr().IsAdmin ? car.getMapAdmin() : car.getMap(true);
                            // The current user's map is merged last, so any key it shares with the
                            // car map takes the user's value.
                            car_map.putAll(model.GetCurrUsr().getMap());

                            // Work runs on a new thread and results are observed on the main
                            // thread, which is where onCompleted's notifyDataSetChanged must run.
                            model.putCar(car_map, "UpdateCar")
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe(new Subscriber<ArrayList<Car>>() {
                                        @Override
                                        public void onCompleted() {
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            car.IsSold = false;
                                        }

                                        @Override
                                        public void onNext(final ArrayList<Car> carList) {

                                        }
                                    });
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Not cancelable, so the dialog closes only through yes or no; no does nothing.
            builder.setMessage(R.string.are_you_sure_txt).setCancelable(false).setNegativeButton(R.string.no_txt, dialogClickListener)
                    .setPositiveButton(R.string.yes_txt, dialogClickListener).show();
        } else {
            model.sendSoldMsg(car.CarId, new ISendSoldMsgListener() {
                @Override
                public void doOnCompleted() {
                    searchResultView.showMsg(mContext.getResources().getString(R.string.MessageAcceptedText));
                }

                @Override
                public void doOnError() {
                    searchResultView.showMsg(mContext.getString(R.string.error_on_sold_msg_sending_txt));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return carList == null ? 0 : carList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading footer added by setLoadingState.
        return carList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Replaces the car in place and redraws that row only; the position must already exist in
     * carList or set throws IndexOutOfBoundsException.
     */
    public void updateItem(int position, Car car) {
        carList.set(position, car);
        notifyItemChanged(position);
    }
}
