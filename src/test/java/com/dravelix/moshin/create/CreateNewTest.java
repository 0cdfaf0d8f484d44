package com.dravelix.moshin.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelix.moshin.AppTestBase;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.Const;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import apistub.MoshinApiStub;

public class CreateNewTest extends AppTestBase {

    @Before
    public void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static CreateNew open(Car car) {
        Intent intent = new Intent(app(), CreateNew.class);
        if (car != null) intent.putExtra(Const.CAR_EXTRANAME, car);
        CreateNew activity = Robolectric.buildActivity(CreateNew.class, intent).setup().get();
        Spinner brands = activity.findViewById(R.id.brandSpinner);
        idleUntil(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 6);
        return activity;
    }

    /** The ad as "my ads" hands it over. */
    private static Car myCar(int carId) {
        Query query = new Query(app());
        query.searchMode = Const.SHOW_MY_ADS;
        for (Car car : app().getMoshinModel().searchCars(1, query).toBlocking().first()) {
            if (car.CarId == carId) return car;
        }
        throw new AssertionError("no car " + carId);
    }

    private static File jpeg(String name, int width, int height) throws Exception {
        File file = new File(app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF884422);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void pickFromGallery(CreateNew activity, File file) {
        click(activity, R.id.pickPhotoButton);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** Starts the camera, which writes its picture into the file it was given; the result is not back yet. */
    private static Intent shoot(CreateNew activity, File picture) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        click(activity, R.id.takePhotoButton);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its picture into the file it was given
        java.nio.file.Files.copy(picture.toPath(), new File(output.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return capture;
    }

    private static void takeWithCamera(CreateNew activity, File picture) throws Exception {
        shadowOf(activity).receiveResult(shoot(activity, picture), Activity.RESULT_OK, null);
    }

    /**
     * Robolectric calls a spinner's listener at setSelection and again at the next layout, and the
     * second call refills the models; the model is picked once the brand has settled.
     */
    private static void selectModel(CreateNew activity, String model) {
        shadowOf(Looper.getMainLooper()).idle();
        Spinner models = activity.findViewById(R.id.modelSpinner);
        for (int i = 0; i < models.getAdapter().getCount(); i++) {
            if (models.getAdapter().getItem(i).toString().equals(model)) models.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(CreateNew activity, String phone1) {
        ((Spinner) activity.findViewById(R.id.brandSpinner)).setSelection(1);
        selectModel(activity, "Camry");
        ((EditText) activity.findViewById(R.id.priceEditText)).setText("15000");
        ((EditText) activity.findViewById(R.id.phone1EditText)).setText(phone1);
        ((EditText) activity.findViewById(R.id.descEditText)).setText("Как новая");
    }

    private List<Integer> photoWidths(int carId) {
        List<Integer> widths = new ArrayList<>();
        for (MoshinApiStub.Photo photo : api.photosOf(carId)) {
            widths.add(BitmapFactory.decodeByteArray(photo.bytes, 0, photo.bytes.length).getWidth());
        }
        return widths;
    }

    @Test
    public void aNewAdWithTwoPhotosIsSavedForModeration() throws Exception {
        String user = userIdentity();
        CreateNew activity = open(null);
        fill(activity, "+992900123456");
        takeWithCamera(activity, jpeg("first.jpg", 320, 240));
        pickFromGallery(activity, jpeg("second.jpg", 200, 100));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.carThumbs)).getAdapter().getItemCount());

        click(activity, R.id.saveButton);
        idleUntil(activity::isFinishing);
        assertEquals(app().getString(R.string.wait_for_moderate_txt), ShadowToast.getTextOfLatestToast());

        MoshinApiStub.Car saved = api.data.cars.get(api.data.cars.size() - 1);
        assertEquals(user, saved.Owner);
        assertEquals("Toyota", saved.BrandName);
        assertEquals("Camry", saved.ModelName);
        assertEquals("15 000 смн", saved.PriceString);
        assertEquals(false, saved.IsModerate);
        assertEquals(List.of(320, 200), photoWidths(saved.CarId));
        assertEquals(saved.CarId, ((Car) shadowOf(activity).getResultIntent().getSerializableExtra(Const.CAR_EXTRANAME)).CarId);
        assertEquals("PutCarLog2", api.data.log.get(0).get("Oper"));
        assertEquals(List.of(0), app().getMoshinModel().getUsrAccessLevel().toBlocking().first());

        CreateNew next = open(null);
        assertEquals("+992900123456", ((EditText) next.findViewById(R.id.phone1EditText)).getText().toString());
    }

    @Test
    public void aPhoneOfTheWrongLengthIsRefusedAndNothingIsSent() {
        CreateNew activity = open(null);
        fill(activity, "+99290012");
        click(activity, R.id.saveButton);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Телефон должен содержать 12 цифр и начинаться с +992"));
        assertTrue(!activity.isFinishing());
        assertEquals(29, api.data.cars.size());
        assertTrue(api.data.log.isEmpty());
    }

    @Test
    public void editingReordersAndDeletesPhotosAndASoldAdIsReadOnlyAfterwards() throws Exception {
        String user = userIdentity();
        api.data.cars.get(1).Owner = user;
        for (int position = 1; position <= 3; position++) {
            MoshinApiStub.Photo photo = new MoshinApiStub.Photo();
            photo.id = position;
            photo.carId = 2;
            photo.position = position;
            photo.bytes = new byte[]{1};
            api.data.photos.add(photo);
        }
        CreateNew activity = open(myCar(2));
        RecyclerView thumbs = activity.findViewById(R.id.carThumbs);
        idleUntil(() -> thumbs.getAdapter().getItemCount() == 3);
        selectModel(activity, "Camry");

        // a drag swaps the first two; the third one's delete button removes it
        ((CarPhotosAdapter) thumbs.getAdapter()).onItemMove(0, 1);
        idleUntil(() -> thumbs.findViewHolderForAdapterPosition(2) != null);
        // a quick second tap comes before the row is gone
        View delete = thumbs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.carThumbDelete);
        delete.performClick();
        delete.performClick();
        ((CheckBox) activity.findViewById(R.id.isSoldCheckBox)).setChecked(true);
        click(activity, R.id.saveButton);
        idleUntil(activity::isFinishing);

        assertEquals(List.of(2, 1), api.photosOf(2).stream().map(p -> p.id).collect(java.util.stream.Collectors.toList()));
        assertTrue(api.data.cars.get(1).IsSold);

        CreateNew again = open(myCar(2));
        assertEquals(View.GONE, again.findViewById(R.id.saveButton).getVisibility());
        assertTrue(!again.findViewById(R.id.priceEditText).isEnabled());
        RecyclerView againThumbs = again.findViewById(R.id.carThumbs);
        idleUntil(() -> againThumbs.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.GONE, againThumbs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.carThumbDelete).getVisibility());
    }

    @Test
    public void aCameraPhotoTakenWhileTheFormWasRecreatedIsKept() throws Exception {
        ActivityController<CreateNew> controller = Robolectric.buildActivity(CreateNew.class).setup();
        Intent capture = shoot(controller.get(), jpeg("shot.jpg", 320, 240));
        // the system ends the form while the camera is open and makes it anew for the result
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.carThumbs)).getAdapter().getItemCount());
    }

    @Test
    public void aDownloadsPhotoWithoutAFilePathStillLetsTheAdBeSaved() {
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        downloads.providerInfo.packageName = "downloads";
        downloads.providerInfo.name = "Downloads";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        CreateNew activity = open(null);
        fill(activity, "+992900123456");
        click(activity, R.id.pickPhotoButton);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setData(DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12")));
        click(activity, R.id.saveButton);
        idleUntil(activity::isFinishing);
        assertEquals(app().getString(R.string.wait_for_moderate_txt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdminsModerationMakesTheAdVisibleInSearch() {
        api.data.admins.add(userIdentity());
        app().getMoshinModel().getUsrAccessLevel().toBlocking().first();
        CreateNew activity = open(myCar(28));
        CheckBox moderated = activity.findViewById(R.id.isModerateCheckBox);
        assertEquals(View.VISIBLE, moderated.getVisibility());
        moderated.setChecked(true);
        selectModel(activity, "Sonata");
        click(activity, R.id.saveButton);
        idleUntil(activity::isFinishing);
        assertEquals("29", app().getMoshinModel().GetCarCount(new Query(app())).toBlocking().first().get(0));
    }

    @Test
    public void aFailedSaveOffersTheFeedbackDialogWhoseTextReachesTheLog() {
        userIdentity();
        // another user's ad: the server refuses the update
        CreateNew activity = open(myCarOfSomeoneElse());
        selectModel(activity, "2107");
        ((EditText) activity.findViewById(R.id.priceEditText)).setText("100");
        click(activity, R.id.saveButton);
        idleUntil(() -> latestAlert() != null && latestAlert().findViewById(androidx.appcompat.R.id.custom) != null
                && ((android.view.ViewGroup) latestAlert().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0) instanceof EditText);
        EditText feedback = (EditText) ((android.view.ViewGroup) latestAlert().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        feedback.setText("Не сохраняется цена");
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> api.data.log.stream().anyMatch(r -> "Не сохраняется цена".equals(r.get("UserFeedback"))));
        assertTrue(!activity.isFinishing());
    }

    private static Car myCarOfSomeoneElse() {
        Query query = new Query(app());
        query.BrandName = "Lada";
        return app().getMoshinModel().searchCars(1, query).toBlocking().first().get(0);
    }
}
