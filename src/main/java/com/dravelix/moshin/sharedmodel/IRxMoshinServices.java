/*
 * Describes the Retrofit HTTP interface of the car-ads server. Every method targets the same
 * ClientServices.aspx path, and the server tells operations apart only by the Oper query value the
 * caller passes. Parameters are named by the String constants at the top; calls differ in which of
 * them they send and in the ArrayList type the response is converted into. Ten calls also send the
 * Msisdn, Imei and Imsi trio, and only uploadPhoto sends a multipart body.
 */
package com.dravelix.moshin.sharedmodel;

import com.dravelix.moshin.POJO.Brand;
import com.dravelix.moshin.POJO.Car;
import com.dravelix.moshin.POJO.Country;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.Location;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.POJO.TransformRule;
import com.dravelix.moshin.POJO.UpdatePolicy;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Path strings start with a slash, so Retrofit resolves them from the host root and replaces any
 * path in the base URL instead of appending to it.
 */
public interface IRxMoshinServices {

    // single server endpoint for all operations
    String ClientServices_JSON = "/moshinservices/ClientServices.aspx";

    //Query parameters
    String OPERATION = "Oper";
    /**
     * Sent by the dictionary, car list, putCar, changePhotoPosition, getUpdatePolicy,
     * informCarSold and sendPhoneCall calls; the caller passes the version string itself.
     */
    String VERSION_NAME = "VersionName";
    /**
     * Only getAllCar and getAllMyCar send a page number.
     */
    String PAGE_NUMBER = "Page";
    String DIC_NAME = "DicName";
    String MSISDN = "Msisdn";
    String IMEI = "Imei";
    String IMSI = "Imsi";
    /**
     * Each dictionary call takes the country id as a String.
     */
    String COUNTRY_ID = "CountryId";
    String NEW_VAL = "NewVal";
    String REF_VAL = "RefVal";
    /**
     * NewVal and RefVal go with addNewDicElement and addAssoc; ExistVal goes only with addAssoc.
     */
    String EXIST_VAL = "ExistVal";
    String NEW_POS = "Positions";
    /**
     * changePhotoPosition sends the photo ids and the new positions as one string each, not as
     * repeated parameters.
     */
    String PHOTO_IDS = "PhotoIds";
    /**
     * Sent only by uploadPhoto, as an int.
     */
    String POSITION = "Position";
    /**
     * CarId is a long in changePhotoPosition, informCarSold and sendPhoneCall but an int in
     * uploadPhoto and getAllPhotoId; both render as plain decimal text, so 1024 becomes
     * CarId=1024.
     */
    String CAR_ID = "CarId";
    /**
     * Retrofit wraps a part name in quotes inside the Content-Disposition header, so the quotes
     * here close the name early and add a filename. The header reads form-data; name="myfile";
     * filename="image.png" followed by a stray quote. Changing this string changes both the field
     * name and the file name the server sees.
     */
    String PHOTO_BODY_PARAM = "myfile\"; filename=\"image.png\" ";
    /**
     * Sent only by sendPhoneCall.
     */
    String PHONE_CALLED = "PhoneCalled";

    ////////////////////// REST services //////////////////////////

    @GET(ClientServices_JSON )
    Observable<ArrayList<Brand>> getAllBrand(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                            @Query(COUNTRY_ID) String countryId);

    /**
     * This and the other dictionary calls share one parameter list, so the Oper value alone
     * selects which dictionary comes back. The declared element type must match what that Oper
     * returns for conversion to succeed.
     */
    @GET(ClientServices_JSON )
    Observable<ArrayList<Model>> getAllModel(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                            @Query(COUNTRY_ID) String countryId);

    /**
     * Declares Model elements like getAllModel and differs from it only by the Oper the caller
     * supplies.
     */
    @GET(ClientServices_JSON)
    Observable<ArrayList<Model>> getAllBrandModel(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                  @Query(COUNTRY_ID) String countryId);

    /**
     * From here through getAllMileage, the responses are converted into plain FieldBase lists.
     */
    @GET(ClientServices_JSON )
    public Observable<ArrayList<FieldBase>> getAllBody(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                       @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllColor(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                        @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllVolume(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                         @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllDoor(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                       @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllSeat(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                       @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllActive(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                         @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllFuel(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                       @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllTransmission(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                               @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllAccident(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                           @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllColorInterior(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                                @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllYear(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                       @Query(COUNTRY_ID) String countryId);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<FieldBase>> getAllMileage(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                          @Query(COUNTRY_ID) String countryId);

    /**
     * The Location and Country calls declare their own element types instead of FieldBase.
     */
    @GET(ClientServices_JSON)
    public Observable<ArrayList<Location>> getAllLocation(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                          @Query(COUNTRY_ID) String countryId);

    /**
     * getAllCountry still takes a CountryId argument like the other dictionary calls; Retrofit
     * omits it from the URL when it is null.
     */
    @GET(ClientServices_JSON)
    public Observable<ArrayList<Country>> getAllCountry(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                        @Query(COUNTRY_ID) String countryId);

    /////////////////// Car REST services /////////////////////

    @GET(ClientServices_JSON)
    public Observable<ArrayList<Car>> getAllCar(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                @Query(PAGE_NUMBER) int pageNumber,
                                                @QueryMap Map<String, String> queryFilds);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<Car>> getAllMyCar(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                  @Query(PAGE_NUMBER) int pageNumber,
                                                  @QueryMap Map<String, String> queryFilds);

    /**
     * Carries no version or page, only Oper plus the filter map; Retrofit throws
     * IllegalArgumentException if the map or any of its values is null.
     */
    @GET(ClientServices_JSON)
    public Observable<ArrayList<String>> getAllCarCount(@Query(OPERATION) String oper, @QueryMap Map<String, String> queryFilds);


    /**
     * Although this is a POST, every ad field travels in the URL query through the map, and no
     * body is declared.
     */
    @POST(ClientServices_JSON)
    public Observable<ArrayList<Car>> putCar(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                             @QueryMap Map<String, String> queryFilds);

    ///////////// Dictionary REST services //////////////

    @GET(ClientServices_JSON)
    public Observable<ArrayList<String>> addNewDicElement(@Query(OPERATION) String oper,
                                                          @Query(MSISDN) String senderMsisdn,
                                                          @Query(IMEI) String imei,
                                                          @Query(IMSI) String imsi,
                                                          @Query(DIC_NAME) String dicName,
                                                          @Query(NEW_VAL) String newVal,
                                                          @Query(REF_VAL) String refVal);

    /**
     * Same as addNewDicElement plus ExistVal, and likewise sends no VersionName.
     */
    @GET(ClientServices_JSON)
    public Observable<ArrayList<String>> addAssoc(@Query(OPERATION) String oper,
                                                          @Query(MSISDN) String senderMsisdn,
                                                          @Query(IMEI) String imei,
                                                          @Query(IMSI) String imsi,
                                                          @Query(DIC_NAME) String dicName,
                                                          @Query(NEW_VAL) String newVal,
                                                          @Query(REF_VAL) String refVal,
                                                          @Query(EXIST_VAL) String existVal);

    /**
     * The photo ids and positions go as one string each, next to a long CarId, VersionName and the
     * identity trio.
     */
    @GET(ClientServices_JSON)
    public Observable<ArrayList<String>> changePhotoPosition(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                             @Query(CAR_ID) long carId,
                                                             @Query(PHOTO_IDS) String photoIds,
                                                             @Query(NEW_POS) String positions,
                                                             @Query(MSISDN) String senderMsisdn,
                                                             @Query(IMEI) String imei,
                                                             @Query(IMSI) String imsi);


    /////////////////////// Update Policy ////////////////////////
    @GET(ClientServices_JSON)
    public Observable<ArrayList<UpdatePolicy>> getUpdatePolicy(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                               @Query(MSISDN) String msisdn,
                                                               @Query(IMEI) String imei,
                                                               @Query(IMSI) String imsi);

    ////////////////////// Inform car sold ///////////////////////
    @GET(ClientServices_JSON)
    Observable<ArrayList<String>> informCarSold(@Query(OPERATION) String oper, @Query(VERSION_NAME) String versionName,
                                                   @Query(CAR_ID) long carID,
                                                   @Query(MSISDN) String senderMsisdn,
                                                   @Query(IMEI) String imei,
                                                   @Query(IMSI) String imsi);


    ///////////////////////////// Send phone call /////////////////////////////////////
    @GET(ClientServices_JSON)
    public Observable<ArrayList<String>> sendPhoneCall(@Query(OPERATION) String oper,
                                                       @Query(MSISDN) String senderMsisdn,
                                                       @Query(IMEI) String imei,
                                                       @Query(IMSI) String imsi,
                                                       @Query(VERSION_NAME) String versionName,
                                                       @Query(CAR_ID) long carId,
                                                       @Query(PHONE_CALLED) String phoneCalled);

    /**
     * transform and getAllTransform take identical parameters and differ only in Oper and in the
     * response type: strings versus TransformRule objects.
     */
    @GET(ClientServices_JSON)
    public Observable<ArrayList<String>> transform(@Query(OPERATION) String oper,
                                                   @Query(MSISDN) String senderMsisdn,
                                                   @Query(IMEI) String imei,
                                                   @Query(IMSI) String imsi);

    @GET(ClientServices_JSON)
    public Observable<ArrayList<TransformRule>> getAllTransform(@Query(OPERATION) String oper,
                                                                @Query(MSISDN) String senderMsisdn,
                                                                @Query(IMEI) String imei,
                                                                @Query(IMSI) String imsi);

    /////////////////// Upload image REST services /////////////////////
    @Multipart
    @POST(ClientServices_JSON)
    public Observable<ArrayList<String>> uploadPhoto(@Query(OPERATION) String oper,
                                                     @Query(CAR_ID) int carId,
                                                     @Query(POSITION) int position,
                                                     @Query(MSISDN) String senderMsisdn,
                                                     @Query(IMEI) String imei,
                                                     @Query(IMSI) String imsi,
                                                     @Part(PHOTO_BODY_PARAM) RequestBody requestFile);


    /**
     * The access level comes back as a list of Integer rather than strings.
     */
    @GET(ClientServices_JSON)
    public Observable<ArrayList<Integer>> getUsrAccessLevel(@Query(OPERATION) String oper,
                                                            @Query(MSISDN) String senderMsisdn,
                                                            @Query(IMEI) String imei,
                                                            @Query(IMSI) String imsi);

    /**
     * Sends just Oper and CarId, with no version or identity parameters.
     */
    @GET(ClientServices_JSON)
    public Observable<ArrayList<String>> getAllPhotoId(@Query(OPERATION) String oper,
                                                       @Query(CAR_ID) int carId);
}
