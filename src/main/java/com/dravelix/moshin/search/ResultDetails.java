package com.dravelix.moshin.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.RxServices;

import java.util.ArrayList;

/**
 * Details of the ad of the "CAR" extra: its fields, photos, calls to the seller and the sold
 * report.
 */
public class ResultDetails extends BaseActivity implements IResultDetailsView {

    @BindView(R.id.resultDetailDescription) TextView resultDetailDesc;
    @BindView(R.id.brandTextView) TextView brandTextView;
    @BindView(R.id.modelTextView) TextView modelTextView;
    @BindView(R.id.yearTextView) TextView yearTextView;
    @BindView(R.id.transmissionTextView) TextView transmissionTextView;
    @BindView(R.id.locationTextView) TextView locationTextView;
    @BindView(R.id.volumeTextView) TextView volumeTextView;
    @BindView(R.id.mileageTextView) TextView mileageTextView;
    @BindView(R.id.colorTextView) TextView colorTextView;
    @BindView(R.id.colorInteriorTextView) TextView colorInteriorTextView;
    @BindView(R.id.bodyTextView) TextView bodyTextView;
    @BindView(R.id.fuelTextView) TextView fuelTextView;
    @BindView(R.id.doorTextView) TextView doorTextView;
    @BindView(R.id.seatTextView) TextView seatTextView;
    @BindView(R.id.accidentTextView) TextView accidentTextView;
    @BindView(R.id.priceTextView) TextView priceTextView;
    @BindView(R.id.details_toolbar) Toolbar detailsToolbar;
    @BindView(R.id.photosPageNum) TextView photosPageNumTextView;
    @BindView(R.id.soldImageView) ImageView soldImageView;
    @BindView(R.id.photosPager) ViewPagerFixed photosPager;
    @BindView(R.id.fab_call1) FloatingActionButton fabCall1;
    @BindView(R.id.fab_call2) FloatingActionButton fabCall2;
    @BindView(R.id.complainButton) Button complainButton;
    @BindView(R.id.carDetailsLayout) FrameLayout carDetailsLayout;
    @BindView(R.id.pagerLayout) FrameLayout pagerLayout;
    @BindView(R.id.fullScreenImg) ImageView fullScreenImg;
    @BindView(R.id.fullScreenBack) TextView fullScreenBack;
    @BindView(R.id.resultDetailLayout) LinearLayout resultDetailLayout;

    private IResultDetailsPresenter presenter;
    private Car car;
    private boolean isFullScreen = false;
    private int pagerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_details);
        ButterKnife.bind(this);
        setSupportActionBar(detailsToolbar);

        car = (Car) getIntent().getSerializableExtra(Const.CAR_EXTRANAME);
        presenter = new ResultDetailsPresenter(this, getApp().getMoshinModel());
        showCar();

        pagerHeight = pagerLayout.getLayoutParams().height;
        fullScreenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });

        AdView adView = getAdView();
        adView.loadAd(presenter.getAdRequest());
        resultDetailLayout.addView(adView);

        presenter.downloadCarPhotos(car.CarId);
    }

    private void showCar() {
        setTitle(car.toString(this));
        // An admin also sees the ad's id and source, as in the list.
        if (presenter.isUserAdmin()) {
            detailsToolbar.setSubtitle("#" + car.CarId + "-" + car.SourceId);
        }
        showField(brandTextView, R.string.brand_txt, car.BrandName);
        showField(modelTextView, R.string.model_txt, car.ModelName);
        showField(yearTextView, R.string.year_txt, car.YearName);
        showField(transmissionTextView, R.string.transmission_txt, car.TransmissionName);
        showField(locationTextView, R.string.location_txt, car.LocationName);
        showField(volumeTextView, R.string.volume_txt, car.VolumeName);
        showField(mileageTextView, R.string.mileage_txt, car.MileageName);
        showField(colorTextView, R.string.color_txt, car.ColorName);
        showField(colorInteriorTextView, R.string.colorInterior_txt, car.ColorInteriorName);
        showField(bodyTextView, R.string.body_txt, car.BodyName);
        showField(fuelTextView, R.string.fuel_txt, car.FuelName);
        showField(doorTextView, R.string.door_txt, car.DoorName);
        showField(seatTextView, R.string.seat_txt, car.SeatName);
        showField(accidentTextView, R.string.accident_txt, car.getAccidentStr(this));
        priceTextView.setText(car.getPriceStr());
        resultDetailDesc.setText(car.getDescStr());
        soldImageView.setVisibility(car.IsSold ? View.VISIBLE : View.GONE);
        fabCall2.setVisibility(car.getPhone2Str().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows "label: value", or hides the field when its value is "all" or missing.
     */
    private void showField(TextView textView, int labelId, String value) {
        textView.setText(getString(labelId) + ": " + value);
        textView.setVisibility(value == null || value.equals(getString(R.string.all_txt)) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showCarPhotos(final ArrayList<Integer> photoIds) {
        photosPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoIds.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ResultDetails.this);
                String url = RxServices.serverUrl(Const.ApiServerUrlSsl) + "ClientServices.aspx?Oper=GetPhoto&CarId="
                        + car.CarId + "&PhotoId=" + photoIds.get(position) + "&PhotoType=2";
                Glide.with(ResultDetails.this).load(url).placeholder(R.drawable.car_empty2).fitCenter().into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        photosPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageNum(position, photoIds.size());
            }
        });
        showPageNum(0, photoIds.size());
        photosPageNumTextView.setVisibility(View.VISIBLE);
    }

    private void showPageNum(int position, int count) {
        photosPageNumTextView.setText((position + 1) + "/" + count);
    }

    @Override
    public void showFullScreenButton() {
        fullScreenImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFullScreenButton() {
        fullScreenImg.setVisibility(View.GONE);
    }

    /**
     * Switches between the details and the photos alone.
     */
    void toggleFullScreen() {
        isFullScreen = !isFullScreen;
        carDetailsLayout.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        detailsToolbar.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        fullScreenImg.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        fullScreenBack.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        pagerLayout.getLayoutParams().height = isFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : pagerHeight;
        pagerLayout.requestLayout();
    }

    void fabCall1Click() {
        call(car.getPhone1Str());
    }

    void fabCall2Click() {
        call(car.getPhone2Str());
    }

    private void call(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        presenter.sendPhoneCalled(car.CarId, phone);
    }

    void sendSoldRequest() {
        presenter.sendSoldMsg(car.CarId);
    }

    @Override
    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    @Override
    public void showMsg(String msg) {
        makeToast(msg);
    }

    @Override
    protected void refreshMenuStatus() {
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
