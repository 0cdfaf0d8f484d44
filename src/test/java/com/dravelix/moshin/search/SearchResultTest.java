/*
 * Tests the paged results list that SearchResult builds from a Query passed as an intent extra.
 * card scrolls the RecyclerView to a position and polls until that row is bound, because binding
 * waits for a layout pass on the main looper. loadingRowLast spots the footer row that sits at the
 * end while the next page is fetched, and the paging test uses it to follow each request. Tests
 * seed the stub's cars (update time, sold flag, owner) and its admins before opening the list,
 * then check badges, sort order and which activity a tap opens.
 */
package com.dravelix.moshin.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelix.moshin.AppTestBase;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.R;
import com.dravelix.moshin.create.CreateNew;
import com.dravelix.moshin.sharedmodel.Const;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

public class SearchResultTest extends AppTestBase {

    private static SearchResult openResults(Query query) {
        Intent intent = new Intent(app(), SearchResult.class).putExtra(Const.QUERY_EXTRANAME, query);
        return Robolectric.buildActivity(SearchResult.class, intent).setup().get();
    }

    private static Query toyota() {
        Query query = new Query(app());
        query.BrandName = "Toyota";
        return query;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.search_result_rv);
    }

    private static View card(Activity activity, int position) {
        RecyclerView list = list(activity);
        // scrollToPosition only requests a layout, so the holder is looked up only after the poll
        // finds it bound.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static boolean loadingRowLast(RecyclerView list) {
        // An empty adapter gives -1 here, which returns false without asking for a view type.
        int last = list.getAdapter().getItemCount() - 1;
        // View type 1 is treated as the loading row.
        return last >= 0 && list.getAdapter().getItemViewType(last) == 1;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNoMore() {
        SearchResult activity = openResults(toyota());
        RecyclerView list = list(activity);
        // The first page holds 10 Toyotas, and the list settles once the footer is gone.
        idleUntil(() -> list.getAdapter().getItemCount() == 10 && !loadingRowLast(list));

        // Reaching the last item starts the next page request, and the footer is appended before
        // its response arrives.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingRowLast(list));
        idleUntil(() -> list.getAdapter().getItemCount() == 20 && !loadingRowLast(list));

        // The Toyota total of 25 arrives as pages of 10, 10 and 5.
        list.scrollToPosition(19);
        idleUntil(() -> list.getAdapter().getItemCount() == 25 && !loadingRowLast(list));
        // the page past the end is empty and ends the paging
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingRowLast(list));
        idleUntil(() -> list.getAdapter().getItemCount() == 25 && !loadingRowLast(list));
        list.scrollToPosition(0);
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loadingRowLast(list));
    }

    @Test
    public void sortingByPriceTwiceReversesTheOrder() {
        SearchResult activity = openResults(toyota());
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 10);

        // The first price sort puts 40 000 on top and names the sort in the subtitle, and the
        // second reverses it, putting 6 000 and then 8 000 first.
        shadowOf(activity).clickMenuItem(R.id.sort_price);
        idleUntil(() -> text(card(activity, 0), R.id.priceTextView).equals("40 000 смн"));
        assertEquals("Сортировка: По цене", activity.getSupportActionBar().getSubtitle().toString());
        shadowOf(activity).clickMenuItem(R.id.sort_price);
        idleUntil(() -> text(card(activity, 0), R.id.priceTextView).equals("6 000 смн"));
        assertEquals("8 000 смн", text(card(activity, 1), R.id.priceTextView));
    }

    @Test
    public void cardsShowTheFieldsAgainstTheQueryAndTheirBadges() {
        // A current update time gives car 0 the new badge, and the sold flag gives car 2 the sold
        // badge.
        api.data.cars.get(0).LastUpdateTime = new Date();
        api.data.cars.get(2).IsSold = true;
        SearchResult activity = openResults(toyota());
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 10);
        int accent = app().getColor(R.color.colorAccentDark);
        int grey = app().getColor(R.color.colorGrey);

        View newest = card(activity, 0);
        assertEquals("Toyota", text(newest, R.id.brandTextView));
        // The brand matches the query and is drawn in the accent colour, while the model is not in
        // the query and stays grey.
        assertEquals(accent, ((TextView) newest.findViewById(R.id.brandTextView)).getCurrentTextColor());
        assertEquals("Camry", text(newest, R.id.modelTextView));
        assertEquals(grey, ((TextView) newest.findViewById(R.id.modelTextView)).getCurrentTextColor());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.newCornerImageView).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.soldImageView).getVisibility());

        assertEquals(View.VISIBLE, card(activity, 2).findViewById(R.id.soldImageView).getVisibility());
        View top = card(activity, 5);
        assertEquals(View.VISIBLE, top.findViewById(R.id.topCornerImageView).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.newCornerImageView).getVisibility());

        // In the default order, position 3 holds the car with CarId 4, and tapping it opens the
        // details screen with that car.
        card(activity, 3).performClick();
        Intent details = nextStartedActivity();
        assertEquals(ResultDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(4, ((Car) details.getSerializableExtra(Const.CAR_EXTRANAME)).CarId);
        // The add button opens an empty create form, with no car extra.
        click(activity, R.id.fab_add_new_ad);
        Intent create = nextStartedActivity();
        assertEquals(CreateNew.class.getName(), create.getComponent().getClassName());
        assertFalse(create.hasExtra(Const.CAR_EXTRANAME));
    }

    @Test
    public void myAdsShowOnlyTheUsersAdsAndAnEditedAdReplacesItsRow() {
        String user = userIdentity();
        // Giving two stub cars the current user as owner makes exactly those two appear in the
        // my-ads list.
        api.data.cars.get(1).Owner = user;
        api.data.cars.get(27).Owner = user;
        SearchActivity search = startSearchLoaded();
        assertTrue(shadowOf(search).getOptionsMenu().findItem(R.id.actionmenu_profile).isVisible());
        shadowOf(search).clickMenuItem(R.id.actionmenu_profile);
        Intent intent = nextStartedActivity();
        // The profile menu item opens the results with the SHOW_MY_ADS mode.
        assertEquals(Const.SHOW_MY_ADS, ((Query) intent.getSerializableExtra(Const.QUERY_EXTRANAME)).searchMode);

        SearchResult activity = Robolectric.buildActivity(SearchResult.class, intent).setup().get();
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals("Sonata", text(card(activity, 0), R.id.modelTextView));

        // In my-ads mode a tap opens the editor for the car instead of the details screen.
        card(activity, 1).performClick();
        Intent edit = nextStartedActivity();
        assertEquals(CreateNew.class.getName(), edit.getComponent().getClassName());
        Car car = (Car) edit.getSerializableExtra(Const.CAR_EXTRANAME);
        assertEquals(2, car.CarId);
        car.PriceString = "1 234 смн";
        // Returning RESULT_OK with the changed car makes the list show the new price in that car's
        // row.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(Const.CAR_EXTRANAME, car));
        idleUntil(() -> text(card(activity, 1), R.id.priceTextView).equals("1 234 смн"));
    }

    @Test
    public void anAdminSeesEveryAdUnmoderatedFirstAndMarked() {
        // As an admin the same my-ads mode lists every ad, and the first page fills to 10.
        api.data.admins.add(userIdentity());
        startSearchLoaded();
        Query query = new Query(app());
        query.searchMode = Const.SHOW_MY_ADS;
        SearchResult activity = openResults(query);
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 10);

        View first = card(activity, 0);
        assertEquals("Sonata", text(first, R.id.modelTextView));
        // The first row carries the admin marker at the end of its view counter and a yellow
        // background.
        assertTrue(text(first, R.id.viewCounterTextView).endsWith("(#28-1)"));
        assertEquals(app().getColor(R.color.colorYellow),
                ((ColorDrawable) first.findViewById(R.id.carShortInfoLayout).getBackground()).getColor());
        // The second row may use any background except a yellow colour drawable, so this condition
        // fails only for that case.
        assertFalse(card(activity, 1).findViewById(R.id.carShortInfoLayout).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) card(activity, 1).findViewById(R.id.carShortInfoLayout).getBackground()).getColor()
                == app().getColor(R.color.colorYellow));
    }
}
