/*
 * Drives the ad details screen with Robolectric against the stub API that AppTestBase exposes as
 * api. Each test gets its car from listedCar, which runs the real model search for Toyota, so the
 * activity receives the same Car object the results list would pass. openDetails then launches
 * ResultDetails with that car. Photos are added to the stub before the activity starts, because
 * the activity fetches them asynchronously. For the same reason the tests poll with idleUntil
 * instead of asserting right after launch.
 */
package com.dravelix.moshin.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravelix.moshin.AppTestBase;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import apistub.MoshinApiStub;

public class ResultDetailsTest extends AppTestBase {

    /** The car as the results list hands it over: CarId 1 is the newest Toyota. */
    private static Car listedCar(int position) {
        Query query = new Query(app());
        query.BrandName = "Toyota";
        // searchCars(1, query) asks for page 1, and toBlocking().first() waits for its first
        // emission, so the search finishes on the test thread before the car is picked by index.
        return app().getMoshinModel().searchCars(1, query).toBlocking().first().get(position);
    }

    private static ResultDetails openDetails(Car car) {
        // The car travels as a serialized extra under Const.CAR_EXTRANAME. setup() runs create,
        // start and resume, so the views exist when this returns.
        Intent intent = new Intent(app(), ResultDetails.class).putExtra(Const.CAR_EXTRANAME, car);
        return Robolectric.buildActivity(ResultDetails.class, intent).setup().get();
    }

    private void addPhoto(int carId, int position) {
        // Encodes a small filled bitmap as JPEG at quality 80, so the stub holds real image bytes
        // the activity can decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        MoshinApiStub.Photo photo = new MoshinApiStub.Photo();
        // Ids follow the list size, so they start at 1 and stay distinct as long as photos are
        // only added through this method.
        photo.id = api.data.photos.size() + 1;
        photo.carId = carId;
        photo.position = position;
        photo.bytes = jpeg.toByteArray();
        api.data.photos.add(photo);
    }

    @Test
    public void theAdShowsItsFieldsAndPagesItsPhotosFullScreen() {
        // Three photos for car 1, at positions 1 to 3, give the pager three pages, which is where
        // the "1/3" counter comes from.
        for (int position = 1; position <= 3; position++) addPhoto(1, position);
        // An interior colour of "Все" must hide its row instead of printing the placeholder.
        api.data.cars.get(0).ColorInteriorName = "Все";
        ResultDetails activity = openDetails(listedCar(0));

        assertEquals("Марка: Toyota", textOf(activity, R.id.brandTextView));
        assertEquals("Модель: Camry", textOf(activity, R.id.modelTextView));
        assertEquals("40 000 смн", textOf(activity, R.id.priceTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.colorInteriorTextView).getVisibility());
        idleUntil(() -> textOf(activity, R.id.photosPageNum).equals("1/3"));
        ((ViewPager) activity.findViewById(R.id.photosPager)).setCurrentItem(1);
        // The counter is asserted with no idle after setCurrentItem, so the page change must
        // update it synchronously.
        assertEquals("2/3", textOf(activity, R.id.photosPageNum));

        // Full screen hides the details layout and shows the back control, and going back restores
        // both.
        click(activity, R.id.fullScreenImg);
        assertEquals(View.GONE, activity.findViewById(R.id.carDetailsLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullScreenBack).getVisibility());
        click(activity, R.id.fullScreenBack);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.carDetailsLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullScreenImg).getVisibility());
    }

    @Test
    public void callingDialsTheSellerAndReportsTheCall() {
        ResultDetails activity = openDetails(listedCar(0));
        // The first Toyota has a second phone, so its second call button shows; the test below
        // checks the opposite case.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_call2).getVisibility());
        click(activity, R.id.fab_call1);
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+992900000000", dial.getDataString());
        // The dial intent starts at once, but the call report reaches the stub asynchronously,
        // recorded as "carId:phone".
        idleUntil(() -> api.data.calls.contains("1:+992900000000"));
    }

    @Test
    public void withoutPhone2AndPhotosTheirButtonsHide() {
        // The second car has neither a second phone nor photos. The full-screen button hides only
        // after the photo load returns nothing, hence the poll.
        ResultDetails activity = openDetails(listedCar(1));
        assertEquals(View.GONE, activity.findViewById(R.id.fab_call2).getVisibility());
        idleUntil(() -> activity.findViewById(R.id.fullScreenImg).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.photosPageNum).getVisibility());
    }

    @Test
    public void theSoldReportThanksTheUserUpToTheLimit() throws Exception {
        // The stored report counter starts at 3, so the first report is still accepted and the
        // second one sends nothing.
        app().WritePrefLong(Const.CAR_SOLD_INFORM_COUNT_PARAM, 3);
        ResultDetails activity = openDetails(listedCar(0));
        click(activity, R.id.complainButton);
        idleUntil(() -> app().getString(R.string.MessageAcceptedText).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, api.data.soldReports.size());
        assertTrue(api.data.soldReports.get(0).startsWith("1:"));

        click(activity, R.id.complainButton);
        // Absence cannot be polled for, so a short sleep and a looper drain let any background
        // request land before the size is checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, api.data.soldReports.size());
    }
}
