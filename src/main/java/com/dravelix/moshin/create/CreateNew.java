/*
 * Loads a Car from the launching intent, or asks the presenter for a new one, fills the text
 * fields, checkboxes and dictionary spinners from it, and collects photos from the camera or a
 * document picker into a horizontal thumbnail list. The presenter drives the rest through the view
 * interface: it supplies the dictionaries that ReattachSpinners binds to spinners by tag, reads
 * the photo list and each photo's compressed JPEG bytes, and reports loading and upload progress.
 * Saving runs validateForm, builds a fresh Car from the widgets in getCarFromFields and hands it
 * to the presenter, and finishActivity returns the result to the caller. Back navigation compares
 * that same snapshot with the loaded car and offers to save when they differ.
 */
package com.dravelix.moshin.create;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelix.moshin.BuildConfig;
import com.dravelix.moshin.POJO.Brand;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.ImageItem;
import com.dravelix.moshin.POJO.Location;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.R;
import com.dravelix.moshin.search.BaseActivity;
import com.dravelix.moshin.search.DicSpinnerAdapter;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.ITracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Implements ICreateNewView so the presenter can call back with dictionaries, photos, progress and
 * messages; the loading bar, its counter and the toast and dialog helpers come from BaseActivity.
 */
public class CreateNew extends BaseActivity implements ICreateNewView {
    /**
     * These three codes only route answers in onRequestPermissionsResult; they are separate from
     * the startActivityForResult codes below.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 113;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 114;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 115;

    @BindView(R.id.saveButton)
    Button saveButton;
    @BindView(R.id.brandSpinner)
    Spinner brandSpinner;
    @BindView(R.id.modelSpinner)
    Spinner modelSpinner;
    @BindView(R.id.volumeSpinner)
    Spinner volumeSpinner;
    @BindView(R.id.bodySpinner)
    Spinner bodySpinner;
    @BindView(R.id.colorSpinner)
    Spinner colorSpinner;
    @BindView(R.id.colorInteriorSpinner)
    Spinner colorInteriorSpinner;
    @BindView(R.id.transmissionSpinner)
    Spinner transmissionSpinner;
    @BindView(R.id.yearSpinner)
    Spinner yearSpinner;
    @BindView(R.id.fuelSpinner)
    Spinner fuelSpinner;
    @BindView(R.id.isSoldCheckBox)
    CheckBox isSoldCheckBox;
    @BindView(R.id.isModerateCheckBox)
    CheckBox isModerateCheckBox;
    @BindView(R.id.doorSpinner)
    Spinner doorSpinner;
    @BindView(R.id.locationSpinner)
    Spinner locationSpinner;
    @BindView(R.id.mileageSpinner)
    Spinner mileageSpinner;
    @BindView(R.id.seatSpinner)
    Spinner seatSpinner;
    @BindView(R.id.descEditText)
    EditText descEditText;
    @BindView(R.id.priceEditText)
    EditText priceEditText;
    @BindView(R.id.phone1EditText)
    EditText phone1EditText;
    @BindView(R.id.phone2EditText)
    EditText phone2EditText;
    @BindView(R.id.accidentCheckBox)
    CheckBox accidentCheckBox;
    @BindView(R.id.takePhotoButton)
    ImageView takePhotoButton;
    @BindView(R.id.pickPhotoButton)
    ImageView pickPhotoButton;
    @BindView(R.id.carThumbs)
    RecyclerView carThumbs;
    @BindView(R.id.priceTextView)
    TextView priceTextView;
    @BindView(R.id.createNewLayout)
    LinearLayout createNewLayout;

    private ICreateNewPresenter presenter;
    /**
     * Thumbnail items handed to CarPhotosAdapter at construction; getPhotos returns this same list
     * object to the presenter.
     */
    private ArrayList<ImageItem> carPhotos;
    /**
     * Absolute path of the file the camera was told to write into; it must survive until
     * onActivityResult, hence it is saved and restored with the instance state.
     */
    private String currentPhotoPath;
    /**
     * Set only when a photo is added from the camera or picker and cleared by fillForm;
     * carIsChanged uses it because photos are not part of the Car fields it compares.
     */
    private boolean photosChanged;
    /**
     * Running total for the upload dialog, reset to zero each time initUploadProgressBar builds a
     * new dialog.
     */
    private int uploadProgress = 0;
    /**
     * False until ReattachSpinners has bound every dictionary; while false, setAdapter always
     * restores the car's stored value into the spinner.
     */
    private boolean initFinished = false;
    /**
     * Spinners found as direct children of createNewLayout; ReattachSpinners walks this list, so a
     * spinner nested deeper in the layout gets no dictionary from it.
     */
    private ArrayList<Spinner> spinners;
    private ArrayList<Integer> spinnersFirstItemSelected;
    private ProgressDialog uploadProgressBar;
    private int searchMode;
    /**
     * The car as loaded; getCarFromFields clones it and carIsChanged compares the form against it.
     */
    private Car currentCar;
    private ITracker mTracker;
    private CarPhotosAdapter thumbsAdapter;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Camera request code checked in onActivityResult; the gallery pickers use their own codes so
     * the three results stay apart.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int SELECT_FILE = 0;

    @Override
    protected void onDestroy() {
        // presenter is only assigned in init, so the check covers an activity destroyed before
        // init ran; detaching here drops the presenter's link to this view.
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits the user is asked first; dismissing the dialog without a button
        // leaves the activity open.
        if (carIsChanged()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // saveCar validates first, so with invalid input the dialog closes, a
                            // toast lists the errors and the form stays open.
                            saveCar();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            baseBackPressed();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.save_changes_question_txt).setPositiveButton(R.string.yes_txt, dialogClickListener)
                    .setNegativeButton(R.string.no_txt, dialogClickListener).show();
        } else {
            baseBackPressed();
        }
    }

    /**
     * Inside the anonymous dialog listener, super would mean the listener's own superclass, so
     * this helper is the way to reach the activity's default back behaviour.
     */
    private void baseBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void refreshMenuStatus() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new);
        ButterKnife.bind(this);
        // Null when launched for a new entry; init then creates a default car.
        this.currentCar = (Car) getIntent().getSerializableExtra(Const.CAR_EXTRANAME);
        // The camera may return to a form that the system made anew.
        if (savedInstanceState != null)
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a camera result delivered to a recreated activity
        // still finds the file path.
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    public void initUploadProgressBar(int count) {
        // Must be called before incrementUploadProgress, showUploadProgress or
        // dismissUploadProgress, which all use this dialog without a null check.
        uploadProgressBar = new ProgressDialog(CreateNew.this);
        uploadProgressBar.getWindow().setGravity(Gravity.BOTTOM);
        uploadProgressBar.setMessage(getString(R.string.waiting_for_ad_upload_txt));
        uploadProgressBar.setCancelable(false);
        uploadProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // count is the maximum, so the bar is full once the increments reach it; with count 4 and
        // steps of 1, four calls fill it.
        uploadProgressBar.setMax(count); // Progress Dialog Max Value
        uploadProgress = 0;
    }

    @Override
    public void incrementUploadProgress(int count) {
        // Adds count rather than setting it, so the presenter can report several finished items in
        // one call.
        this.uploadProgress += count;
        uploadProgressBar.setProgress(this.uploadProgress);
    }

    @Override
    public void dismissUploadProgress() {
        uploadProgressBar.dismiss();
    }

    @Override
    public void showUploadProgress() {
        uploadProgressBar.show();
    }

    private void init() {
        // The presenter is built first because everything below, including the default car and the
        // tracker, comes from it.
        this.presenter = new CreateNewPresenter(this, getApp().getMoshinModel());
        presenter.logOneEvent("create_new_button_clicked");
        if (this.currentCar == null) {
            // The default car is built with the "all" text, the same value getCarFromFields uses
            // when a spinner has no selection.
            this.currentCar = presenter.createNewCar(getString(R.string.all_txt));

            // A stored phone of three characters or fewer after trimming is treated as empty and
            // replaced by the bare prefix, which validateForm later requires.
            if (this.currentCar.Phone1.trim().length() <= 3) {
                this.currentCar.Phone1 = getResources().getString(R.string.PHONE_PREFIX);

            }
        }

        mTracker = presenter.getDefaultTracker();


        // The thumbnail adapter is built before presenter.init and fillForm, whose photo loading
        // may call back into addCarPhoto and notifyPhotosAdapterItemChanged.
        initCarPhotosRecyclerView();
        // DICS_COUNT is the maximum handed to the base loading bar.
        initLoadingProgressBar(getString(R.string.loading_dictionaries_msg_txt), Const.DICS_COUNT);

        presenter.init();

        // Collects the spinners and attaches the brand listener before fillForm runs.
        initSpinners();

        fillForm();

        // A positive CarId marks a car that already exists; for a new one the sold and moderation
        // checkboxes have no meaning and are hidden.
        if (this.currentCar.CarId > 0) {
            setTitle(currentCar.toFullString(this));
        } else {
            isSoldCheckBox.setVisibility(View.GONE);
            isModerateCheckBox.setVisibility(View.GONE);
            setTitle(getString(R.string.new_ad_title_txt));
        }

        // Puts the cursor after any prefilled text, such as the phone prefix, so typing continues
        // from there.
        phone1EditText.setSelection(phone1EditText.getText().toString().length());
        priceTextView.setText(String.format("%s,%s", getResources().getString(R.string.price_txt), BuildConfig.CURRENCY_LONG));
    }

    /**
     * Selects the item matching the car's stored value by reflection: a spinner tagged "Brand"
     * reads the Car field BrandName, and the item whose toString equals that value is chosen. A
     * tag with no such field is only logged.
     */
    private void spinnerSetSelection(Spinner spinner) {
        try {//field name
            Field field = currentCar.getClass().getDeclaredField(spinner.getTag().toString() + "Name");
            String name = null;
            try {
                //field value
                name = field.get(currentCar).toString();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // A null or empty stored value leaves the spinner's current selection untouched.
            if ((name == null) || name.isEmpty()) {
                return;
            }

            DicSpinnerAdapter da = (DicSpinnerAdapter) spinner.getAdapter();
            List items = da.getList();

            Object selected = null;
            // Linear scan comparing display strings; the first equal item wins, so duplicate names
            // resolve to the earliest one.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).toString().equals(name)) {
                    selected = items.get(i);
                    break;
                }
            }

            // When nothing matches, for example a value missing from the current dictionary, the
            // selection is left as it was.
            if (selected != null) {
                spinner.setSelection(((DicSpinnerAdapter) spinner.getAdapter()).getPosition(selected));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the car's plain fields into the widgets; spinners are not set here but through
     * setAdapter when their dictionaries arrive.
     */
    private void fillForm() {
        Car car = this.currentCar;
        descEditText.setText(car.Description);
        priceEditText.setText(String.valueOf(car.Price));
        phone1EditText.setText(car.Phone1);
        phone2EditText.setText(car.Phone2);
        // HasAccident is a nullable Boolean; null shows as unchecked.
        accidentCheckBox.setChecked(car.HasAccident == null ? false : car.HasAccident);
        isSoldCheckBox.setChecked(car.IsSold);

        // Only admins see and edit the moderation flag; carIsChanged compares it only for admins
        // too.
        if (this.presenter.userIsAdmin()) {
            isModerateCheckBox.setChecked(car.IsModerate);
        } else {
            isModerateCheckBox.setVisibility(View.GONE);
        }
        // Cleared here because filling the form is not a user change; photos loaded below do not
        // set it either, since only onActivityResult does.
        this.photosChanged = false;

        // Photos exist only for a car with an id, so a new car skips the load.
        if (this.currentCar.CarId != 0) {
            this.presenter.loadPhotos(this.currentCar.CarId);
        }
        // A sold car is view-only for non-admins; admins can still edit it.
        if (this.currentCar.IsSold && !this.presenter.userIsAdmin()) {
            makeReadOnly();
        }

    }

    /**
     * spinnersFirstItemSelected is created alongside the list of spinners.
     */
    private void initSpinners() {
        this.spinners = new ArrayList<>();
        this.spinnersFirstItemSelected = new ArrayList<>();

        // Only immediate children are checked, so the order of this list follows the layout order.
        for (int i = 0; i < createNewLayout.getChildCount(); i++) {
            if (createNewLayout.getChildAt(i) instanceof Spinner) {
                spinners.add((Spinner) createNewLayout.getChildAt(i));
            }
        }

        // Every brand selection, including the one made while restoring the car's stored brand,
        // refills the model spinner for that brand.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshModelSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The brand item's Name picks the model list; the model spinner is excluded from
     * ReattachSpinners and filled only here.
     */
    private void refreshModelSpinner() {
        String selectedBrand = ((FieldBase) brandSpinner.getSelectedItem()).Name;

        // The "all" brand has no models, so the model spinner is disabled and set to its first
        // position instead of getting a new list.
        if (selectedBrand.equals(getString(R.string.all_txt))) {
            modelSpinner.setEnabled(false);
            modelSpinner.setSelection(0);
        } else {
            modelSpinner.setEnabled(true);
            this.setAdapter(presenter.getModels(selectedBrand), this.modelSpinner);
        }
    }

    /**
     * For each collected spinner, its tag is the key into the presenter's dictionaries; a tag with
     * no dictionary is skipped.
     */
    @Override
    public void ReattachSpinners() {

        for (Spinner spinner : spinners) {
            String spinnerName = spinner.getTag().toString();

            // Model is skipped because its list depends on the chosen brand and comes from
            // refreshModelSpinner.
            if (this.presenter.getAllDics().containsKey(spinnerName) && !spinnerName.equals("Model")) {
                this.setAdapter(presenter.getAllDics().get(spinnerName), spinner);


            }
        }

        // From here on setAdapter restores stored values only into spinners that had no adapter
        // yet.
        this.initFinished = true;
    }

    /**
     * Replaces the spinner's adapter with a DicSpinnerAdapter over the given list and, when
     * allowed, restores the car's stored value.
     */
    private void setAdapter(ArrayList arrayList, Spinner spinner) {
        boolean adapterWasSet = spinner.getAdapter() != null;

        DicSpinnerAdapter dicAdapter =
                new DicSpinnerAdapter(this, R.layout.spinner_item, arrayList);
        dicAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(dicAdapter);

        // During initial loading every adapter gets the stored value; afterwards only a first
        // adapter does. For example, after init a brand change that rebuilds an existing model
        // adapter keeps the adapter's default position instead of the old model.
        if (!this.initFinished || !adapterWasSet) {
            spinnerSetSelection(spinner);
        }
    }

    /**
     * Horizontal, fixed-size thumbnail strip backed by carPhotos.
     */
    private void initCarPhotosRecyclerView() {
        this.carPhotos = new ArrayList<ImageItem>();
        carThumbs.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        carThumbs.setLayoutManager(linearLayoutManager);

        this.thumbsAdapter = new CarPhotosAdapter(carPhotos, currentCar);
        carThumbs.setAdapter(this.thumbsAdapter);

        // The touch helper callback gets the same adapter and car, so drags and swipes act on the
        // thumbnail list directly.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this.thumbsAdapter, currentCar);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(carThumbs);
    }

    @Override
    public ArrayList<ImageItem> getPhotos() {
        return this.carPhotos;
    }

    /**
     * Returns JPEG bytes at quality 80, rotated upright from the EXIF orientation and scaled so
     * the long side fits 1280 wide for landscape or 1024 high for portrait, without enlarging.
     */
    @Override
    public byte[] getCompressedImage(ImageItem item) {
        Bitmap bmp = null;

        ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
        try {
            // Only real file paths can be decoded here; a URI that resolves to no path is turned
            // into an IOException and ends in the catch below.
            String image_Path = getRealPathFromURI(item.getImageURI());
            if (image_Path == null)
                throw new IOException("No file path for " + item.getImageURI());
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first decode reads only the width and height, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image_Path, o);

            int wid = o.outWidth;
            int hei = o.outHeight;

            int exifOrientation;
            int rotate = 0;

            File imageFile = new File(image_Path);
            ExifInterface exif = new ExifInterface(imageFile.getPath());
            // Only the three rotation tags map to an angle; mirrored, normal or missing
            // orientations leave the image unrotated.
            exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            Matrix matrix = new Matrix();
            if (rotate > 0) {
                matrix.postRotate(rotate);
            }

            // Integer division gives a whole down-sampling factor from the raw size: a 4000x3000
            // file gives min(3, 2) = 2. A file under 1280 wide or 1024 high gives 0, which the
            // decoder treats as 1.
            int sizeRatio = Math.min(wid / 1280, hei / 1024);

            o.inJustDecodeBounds = false;
            // The decoder rounds inSampleSize down to a power of two, so factor 3 decodes at half
            // size; the exact size is reached by the scaling step below.
            o.inSampleSize = sizeRatio;
            Bitmap bMap = BitmapFactory.decodeFile(image_Path, o);

            // Rotation is applied before the size checks, so the landscape or portrait choice
            // below uses the upright dimensions.
            bmp = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);

            int toWidth = 1280;
            int toHeight = 1024;
            int resizeWidth = bmp.getWidth();
            int resizeHeight = bmp.getHeight();

            // Keeps the aspect ratio: the 2000x1500 bitmap decoded from the 4000x3000 example is
            // landscape, so it becomes 1280 wide and 1500*1280/2000 = 960 high.
            if (bmp.getWidth() >= bmp.getHeight()) { //landscape image
                //save width as is and count new height
                resizeWidth = toWidth;
                resizeHeight = bmp.getHeight() * toWidth / bmp.getWidth();
            } else { //portrait image
                resizeHeight = toHeight;
                resizeWidth = bmp.getWidth() * toHeight / bmp.getHeight();
            }

            // If the bitmap is already smaller than the target in either direction it is
            // compressed as it is, so small photos are never enlarged.
            if (bmp.getHeight() < resizeHeight || bmp.getWidth() < resizeWidth) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, imageStream);
            } else {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, resizeWidth, resizeHeight, true);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, imageStream);
            }
        } catch (IOException ex) {
            // Errors are logged only; the method still returns whatever the stream holds, which is
            // empty when the failure came before compression.
            Timber.e("-- Error in setting image");
        } catch (OutOfMemoryError oom) {
            Timber.e("-- OOM Error in setting image");
        }

        return imageStream.toByteArray();
    }

    @Override
    public void finishActivity(Car checkedCar) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra(Const.CAR_EXTRANAME, checkedCar);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void addCarPhoto(ImageItem imageItem) {
        // Used for photos coming from the presenter; photos from the camera or picker go through
        // onActivityResult and also set photosChanged.
        this.thumbsAdapter.addItem(imageItem);
    }

    @Override
    public ArrayList<ImageItem> getDeletedPhotos() {

        return this.thumbsAdapter.getDeletedPhotos();
    }

    /**
     * Maps a content, document or file URI to a file system path for decoding, or returns null
     * when none can be found.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String where = null;
        String id = null;
        String[] selectionArgs = null;


        // Document URIs are first rewritten to something the content resolver can query, or
        // answered directly for external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getApplicationContext(), contentUri)) {
            if (isExternalStorageDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                // The document id has the form volume:relative path, so "primary:DCIM/a.jpg"
                // becomes the external storage root plus "/DCIM/a.jpg"; the volume part is
                // ignored.
                String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(contentUri)) {
                // The id is the part after the provider authority in the document URI.
                id = DocumentsContract.getDocumentId(contentUri);
                // A numeric downloads document id is looked up in the public downloads; any other
                // id keeps the document URI.
                if (id.matches("\\d+"))
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(contentUri)) {
                // Media document ids have the form type:row id, so "image:42" queries the images
                // table for the row with id 42.
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                String type = split[0];

                Uri mediaContentUri = null;
                if ("image".equals(type)) {
                    mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                where = MediaStore.Images.Media._ID + "=?";
                // The _ID column name serves all three media tables; for an unknown type the
                // selection is still set but the query runs against the original document URI.
                selectionArgs = new String[]{split[1]};
                if (mediaContentUri != null) {
                    contentUri = mediaContentUri;
                }
            }
        }


        // Content URIs are queried for the DATA column, which holds the file path; only the first
        // row is read.
        if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            String result = null;
            // try-with-resources closes the cursor; a null cursor or missing column throws, is
            // logged, and the method returns null.
            try (Cursor cursor = getContentResolver().query(contentUri, projection, where, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                    return result;
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
            return result;
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            // A file URI, such as the one built for camera photos, already carries its path.
            return contentUri.getPath();
        } else {
            // Any other scheme yields null, which getCompressedImage reports as an IOException.
            return null;
        }

    }

    private boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @Override
    public void showMsg(String msg) {
        makeToast(msg);
    }

    @Override
    public void makeReadOnly() {
        this.brandSpinner.setEnabled(false);
        this.modelSpinner.setEnabled(false);
        this.volumeSpinner.setEnabled(false);
        this.bodySpinner.setEnabled(false);
        this.yearSpinner.setEnabled(false);
        this.fuelSpinner.setEnabled(false);
        this.transmissionSpinner.setEnabled(false);
        this.priceEditText.setEnabled(false);
        this.colorSpinner.setEnabled(false);
        this.mileageSpinner.setEnabled(false);
        this.locationSpinner.setEnabled(false);
        this.doorSpinner.setEnabled(false);
        this.seatSpinner.setEnabled(false);
        this.descEditText.setEnabled(false);
        this.phone1EditText.setEnabled(false);
        this.phone2EditText.setEnabled(false);
        this.accidentCheckBox.setEnabled(false);
        this.isSoldCheckBox.setEnabled(false);
        this.priceTextView.setEnabled(false);
        this.descEditText.setEnabled(false);
        this.phone1EditText.setEnabled(false);
        this.phone2EditText.setEnabled(false);
        this.isModerateCheckBox.setEnabled(false);

        this.pickPhotoButton.setVisibility(View.GONE);
        this.takePhotoButton.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.GONE);

        this.carThumbs.setEnabled(false);
    }

    @Override
    public void ShowMustUpdateDialog(String msg) {
        showMustUpdateDialog(msg);
    }

    @Override
    public void ShowWorkReadOnlyDialog(String msg) {
        showReadOnlyDialog(msg);
    }

    @Override
    public void MakeToast(String msg) {
        makeToast(msg);
    }

    @Override
    public void showMsg(int msg) {
        showMsg(getString(msg));
    }

    @Override
    public void MakeToast(int msg) {
        MakeToast(getString(msg));
    }

    @Override
    public void ShowConnectionError(int msg) {
        ShowConnectionError(getString(msg));
    }

    @Override
    public void ShowConnectionError(String msg) {
        showFatalErrorDialog(msg);
    }

    @Override
    public void IncrementLoadingProgress() {
        // Post-increment: the bar shows the old value, so the first call sets 0 and the counter is
        // one ahead of the bar afterwards.
        this.progressBar.setProgress(this.loadingProgress++);
    }

    @Override
    public void ShowLoadingProgressBar() {
        progressBar.show();
    }

    @Override
    public void DismissLoadingProgressBar() {
        progressBar.dismiss();
    }



    @OnClick(R.id.takePhotoButton)
    void takePhotoClicked() {
        if (checkPhotoPermission()) {
            requestPhotoPermission();
        } else {
            takePhotoStart();
        }
    }

    private void requestPhotoPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns true when the permission is NOT granted, which is why the callers request it on
     * true.
     */
    private boolean checkPhotoPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoStart();
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotoStart();
                }
            }
            break;
            // Granting this permission runs init again from the start; refusing closes the
            // activity.
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    finish();
                }
            }
        }
    }

    @OnClick(R.id.pickPhotoButton)
    void pickPhotoClicked() {
        if (checkReadStoragePermission()) {
            requestReadStoragePermission();
        } else {
            pickPhotoStart();
        }
    }

    private void requestReadStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
    }

    private boolean checkReadStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private static final int GALLERY_INTENT_CALLED = 212;
    private static final int GALLERY_KITKAT_INTENT_CALLED = 232;

    /**
     * Before KitKat a plain content chooser is shown; from KitKat on the system document picker is
     * used with local files only, and its result code tells onActivityResult to keep a persistent
     * grant.
     */
    private void pickPhotoStart() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/jpeg");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture_txt)), GALLERY_INTENT_CALLED);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The persistable and read flags request a grant the app can keep, so the chosen URI
            // stays readable when the photo is compressed later.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/jpeg");
            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        }
    }

    /**
     * Creates an empty file in the public Pictures folder, records its path, and launches the
     * camera to write into it.
     */
    private void takePhotoStart() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile;
        // With no camera app installed the tap does nothing and no file is created.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Ensure that there's a camera activity to handle the intent
            // Create the File where the photo should go

            try {
                photoFile = createImageFile();

                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                // Error occurred while creating the File
                Timber.e(ex.getMessage());
                return;
            }
            try {
                // Continue only if the File was successfully created
                currentPhotoPath = photoFile.getAbsolutePath();
                // The camera writes the full-size image to this file; the result intent carries no
                // data, so the saved path is what onActivityResult uses.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } catch (Exception ex) {
                showMsg(getString(R.string.error_on_launch_camera_txt));
                Timber.e(ex, "Ошибка при попытке запуска камеры");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            try {
                Uri imageUri = null;
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    // Relies on currentPhotoPath from takePhotoStart, or from the saved state if
                    // the activity was recreated meanwhile.
                    imageUri = Uri.fromFile(new File(currentPhotoPath));
                } else if (requestCode == GALLERY_INTENT_CALLED) {
                    imageUri = data.getData();
                } else if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                    imageUri = data.getData();
                    // Only the read and write bits of the result's flags are kept, as
                    // takePersistableUriPermission accepts no others.
                    final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getContentResolver().takePersistableUriPermission(imageUri, takeFlags);
                    }
                }

                // New photos get order count + 1, placing them last: with three thumbnails the
                // next one gets 4, cast into a byte.
                thumbsAdapter.addItem(new ImageItem(imageUri, ImageItem.STATE_NEW, (byte) (this.thumbsAdapter.getItemCount() + 1)));
                photosChanged = true;
            } catch (Exception ex) {
                Timber.e("Ошибка при получении фото", ex);
            }
        }
    }

    /**
     * File.createTempFile inserts random characters between the timestamped prefix and ".jpg", so
     * two photos in the same second still get different names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    @Override
    public boolean validateForm() {
        try {

            boolean check = true;
            String error = "";
            // Position 0 counts as no choice, so the first dictionary entry can never satisfy the
            // check.
            if (this.brandSpinner.getSelectedItemPosition() <= 0) {

                check = false;
                error += "\n" + getString(R.string.error_fill_make_txt);
                brandSpinner.getParent().requestChildFocus(brandSpinner, brandSpinner);
                TextView errorLabel = this.brandSpinner.findViewById(R.id.spinner_name_text);
                if (errorLabel != null)
                    errorLabel.setTextColor(getResources().getColor(R.color.red_error));
            }

            if (modelSpinner.getSelectedItemPosition() <= 0) {
                check = false;
                error += "\n" + getString(R.string.error_fill_model_txt);
                modelSpinner.getParent().requestChildFocus(modelSpinner, modelSpinner);
                TextView errorLabel = this.modelSpinner.findViewById(R.id.spinner_name_text);
                if (errorLabel != null)
                    errorLabel.setTextColor(getResources().getColor(R.color.red_error));
            }

            // The main phone must be exactly 13 characters and start with the prefix; the message
            // describes this as 12 digits after the prefix.
            if (phone1EditText.getText().length() != 13
                    ||
                    !phone1EditText.getText().toString().startsWith(getResources().getString(R.string.PHONE_PREFIX))) {
                check = false;
                error += "\n" + String.format(getString(R.string.error_contact_phone_shouldbe12digit_txt),
                        12, getResources().getString(R.string.PHONE_PREFIX));
                phone1EditText.requestFocus();
                TextView errorLabel = findViewById(R.id.phone1TextView);
                if (errorLabel != null)
                    errorLabel.setTextColor(getResources().getColor(R.color.red_error));
            }

            // The second phone is optional: empty passes, otherwise it follows the same length and
            // prefix rule as the first.
            if (phone2EditText.getText().length() > 0 &&
                    (
                            phone2EditText.getText().length() != 13
                                    ||
                                    !phone2EditText.getText().toString().startsWith(getResources().getString(R.string.PHONE_PREFIX))
                    )
            ) {
                check = false;
                error += "\n" + String.format(getString(R.string.error_contact_phone_shouldbe12digit_txt),
                        12, getResources().getString(R.string.PHONE_PREFIX));
                phone2EditText.requestFocus();
                TextView errorLabel = findViewById(R.id.phone2TextView);
                if (errorLabel != null)
                    errorLabel.setTextColor(getResources().getColor(R.color.red_error));
            }

            if (!check) {
                // Each error is appended with a leading newline, so substring(1) drops the first
                // one before showing the list.
                Toast.makeText(this, error.substring(1), Toast.LENGTH_LONG).show();
            }

            return check;
        } catch (Exception ex) {
            // Any unexpected exception counts as a failed check, so nothing is saved.
            Toast.makeText(this, R.string.error_on_checking_form_txt, Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }

        return false;
    }

    @OnClick(R.id.saveButton)
    void saveCar() {
        if (validateForm()) {
            presenter.saveCar(getCarFromFields());
        }
    }

    /**
     * Builds a car from the widgets and compares it field by field with the loaded car, returning
     * at the first difference; text and dictionary fields are compared as strings.
     */
    private boolean carIsChanged() {
        Car newCar = getCarFromFields();

        if (currentCar == null && newCar != null) {
            return true;
        }

        if (currentCar == null) {
            return false;
        }

        // A car that was already sold never counts as changed, so leaving it never prompts.
        if (currentCar.IsSold) {
            return false;
        }

        // Ticking the sold box is reported as a change at once, before any other field is
        // compared.
        if (newCar.IsSold) {
            return true;
        }

        if (!newCar.VolumeName.equals(currentCar.VolumeName)) {
            return true;
        }
        // The stored HasAccident may be null; it is compared as false, matching how fillForm
        // showed it.
        if (newCar.HasAccident != (currentCar.HasAccident == null ? false : currentCar.HasAccident)) {
            return true;
        }
        // Moderation only counts for admins, the only users who can see that checkbox.
        if (this.presenter != null && this.presenter.userIsAdmin() && newCar.IsModerate != currentCar.IsModerate) {
            return true;
        }
        if (!newCar.BrandName.equals(currentCar.BrandName)) {
            return true;
        }
        if (!newCar.ModelName.equals(currentCar.ModelName)) {
            return true;
        }
        if (!newCar.TransmissionName.equals(currentCar.TransmissionName)) {
            return true;
        }
        if (!newCar.FuelName.equals(currentCar.FuelName)) {
            return true;
        }
        if (!newCar.DoorName.equals(currentCar.DoorName)) {
            return true;
        }
        if (!newCar.ColorName.equals(currentCar.ColorName)) {
            return true;
        }
        if (!newCar.ColorInteriorName.equals(currentCar.ColorInteriorName)) {
            return true;
        }
        if (!newCar.MileageName.equals(currentCar.MileageName)) {
            return true;
        }
        if (!newCar.LocationName.equals(currentCar.LocationName)) {
            return true;
        }
        if (!newCar.SeatName.equals(currentCar.SeatName)) {
            return true;
        }
        if (!newCar.YearName.equals(currentCar.YearName)) {
            return true;
        }
        if (!newCar.BodyName.equals(currentCar.BodyName)) {
            return true;
        }
        // A null stored description compares as empty, so an untouched empty field is not a
        // change.
        if (!newCar.Description.equals(currentCar.Description == null ? "" : currentCar.Description)) {
            return true;
        }
        if (!newCar.Phone1.equals(currentCar.Phone1)) {
            return true;
        }
        if (!newCar.Phone2.equals(currentCar.Phone2)) {
            return true;
        }
        // Price from the form falls back to 0 on bad input, so clearing the field differs from any
        // stored non-zero price.
        if (newCar.Price != currentCar.Price) {
            return true;
        }
        // Photo changes are checked last because no Car field reflects them.
        if (photosChanged) {
            return true;

        }

        return false;
    }

    /**
     * Snapshot of the form as a Car, used by save, the changed check and feedback; each spinner
     * with no selection yields the "all" text instead of null.
     */
    private Car getCarFromFields() {
        // Cloning keeps every Car field the form does not show; the lines below overwrite only the
        // ones it does.
        Car car = this.currentCar.clone();


        if (this.currentCar != null) {
            car.CarId = this.currentCar.CarId;
        }
        // Brand, model and location items are cast to their own types; the rest are read as
        // FieldBase names.
        if (brandSpinner.getSelectedItem() != null) {
            car.BrandName = ((Brand) brandSpinner.getSelectedItem()).Name;
        } else {
            car.BrandName = getString(R.string.all_txt);
        }

        if (modelSpinner.getSelectedItem() != null) {
            car.ModelName = ((Model) modelSpinner.getSelectedItem()).ModelName;
        } else {
            car.ModelName = getString(R.string.all_txt);
        }

        if (yearSpinner.getSelectedItem() != null) {
            car.YearName = ((FieldBase) yearSpinner.getSelectedItem()).Name;
        } else {
            car.YearName = getString(R.string.all_txt);
        }

        if (fuelSpinner.getSelectedItem() != null) {
            car.FuelName = ((FieldBase) fuelSpinner.getSelectedItem()).Name;
        } else {
            car.FuelName = getString(R.string.all_txt);
        }

        if (transmissionSpinner.getSelectedItem() != null) {
            car.TransmissionName = ((FieldBase) transmissionSpinner.getSelectedItem()).Name;
        } else {
            car.TransmissionName = getString(R.string.all_txt);
        }

        try {
            // Empty or non-numeric text, or a number outside int range, such as "" or "12a", gives
            // a price of 0.
            car.Price = Integer.parseInt(priceEditText.getText().toString());
        } catch (Exception ex) {
            car.Price = 0;
        }

        if (bodySpinner.getSelectedItem() != null) {
            car.BodyName = ((FieldBase) bodySpinner.getSelectedItem()).Name;
        } else {
            car.BodyName = getString(R.string.all_txt);
        }

        if (colorSpinner.getSelectedItem() != null) {
            car.ColorName = ((FieldBase) colorSpinner.getSelectedItem()).Name;
        } else {
            car.ColorName = getString(R.string.all_txt);
        }

        if (colorInteriorSpinner.getSelectedItem() != null) {
            car.ColorInteriorName = ((FieldBase) colorInteriorSpinner.getSelectedItem()).Name;
        } else {
            car.ColorInteriorName = getString(R.string.all_txt);
        }

        if (doorSpinner.getSelectedItem() != null) {
            car.DoorName = ((FieldBase) doorSpinner.getSelectedItem()).Name;
        } else {
            car.DoorName = getString(R.string.all_txt);
        }

        if (locationSpinner.getSelectedItem() != null) {
            car.LocationName = ((Location) locationSpinner.getSelectedItem()).Name;
        } else {
            car.LocationName = getString(R.string.all_txt);
        }

        if (mileageSpinner.getSelectedItem() != null) {
            car.MileageName = ((FieldBase) mileageSpinner.getSelectedItem()).Name;
        } else {
            car.MileageName = getString(R.string.all_txt);
        }

        if (seatSpinner.getSelectedItem() != null) {
            car.SeatName = ((FieldBase) seatSpinner.getSelectedItem()).Name;
        } else {
            car.SeatName = getString(R.string.all_txt);
        }

        if (volumeSpinner.getSelectedItem() != null) {
            car.VolumeName = ((FieldBase) volumeSpinner.getSelectedItem()).Name;
        } else {
            car.VolumeName = getString(R.string.all_txt);
        }

        car.Description = descEditText.getText().toString();

        car.Phone1 = phone1EditText.getText().toString();

        car.Phone2 = phone2EditText.getText().toString();

        car.HasAccident = accidentCheckBox.isChecked();

        car.IsSold = isSoldCheckBox.isChecked();

        car.IsModerate = isModerateCheckBox.isChecked();

        return car;
    }

    @Override
    public void notifyPhotosAdapterItemChanged(int position) {
        thumbsAdapter.notifyItemChanged(position);
    }

    @Override
    public void showFeedbackDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Пожалуйста, опишите что Вы делали и мы постараемся Вам помочь.");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The form is read when OK is pressed, not when the dialog opens.
                presenter.sendFeedback(getCarFromFields(), input.getText().toString());
            }
        });

        alert.setNegativeButton("Отмена",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        alert.show();
    }
}
