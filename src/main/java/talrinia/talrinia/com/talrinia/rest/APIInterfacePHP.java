/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, where each method binds one verb
 * and relative path to a typed Call. The instance comes from
 * ApiClientPHP.getClient(...).create(APIInterfacePHP.class), so paths resolve against the base URL
 * held in resources, and request and response bodies pass through the Gson converter built there.
 * No request leaves until the returned Call is executed or enqueued: ExampleEphemeralKeyProvider
 * enqueues asynchronously, and TokenAuthenticator runs a blocking execute. No method takes an
 * Authorization parameter; the interceptor in ApiClientPHP adds the bearer header when the client
 * was built while an access token was stored.
 */
package talrinia.talrinia.com.talrinia.rest;

import java.util.List;

import talrinia.talrinia.com.talrinia.modelo.server.ApiVersion;
import talrinia.talrinia.com.talrinia.modelo.server.ApplicationVersion;
import talrinia.talrinia.com.talrinia.modelo.server.ApplicationVersionCheck;
import talrinia.talrinia.com.talrinia.modelo.server.Code;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.Marca;
import talrinia.talrinia.com.talrinia.modelo.server.PasswordUpdate;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.modelo.server.ReportUser;
import talrinia.talrinia.com.talrinia.modelo.server.Reason;
import talrinia.talrinia.com.talrinia.modelo.server.ReportProduct;
import talrinia.talrinia.com.talrinia.modelo.server.PushNotificationToken;
import talrinia.talrinia.com.talrinia.modelo.server.RequestBodyHome;
import talrinia.talrinia.com.talrinia.modelo.server.RequestBodyRent;
import talrinia.talrinia.com.talrinia.modelo.server.StripeBodyCreateCustomAccount;
import talrinia.talrinia.com.talrinia.modelo.server.StripeCustomAccount;
import talrinia.talrinia.com.talrinia.modelo.server.StripeCustomerIdEphemeralKey;
import talrinia.talrinia.com.talrinia.modelo.server.StripeValidateCustomAccount;
import talrinia.talrinia.com.talrinia.modelo.server.UserExtra;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.model.ProductNew;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.chat.model.Chat;
import talrinia.talrinia.com.talrinia.ui.chat.model.ChatMessage;
import talrinia.talrinia.com.talrinia.ui.home.model.Home;
import talrinia.talrinia.com.talrinia.ui.login.model.RequestBodyAuthenticate;
import talrinia.talrinia.com.talrinia.ui.login.model.RequestBodyAutheticateGoogle;
import talrinia.talrinia.com.talrinia.ui.login.model.RequestBodyRegisterTalrinia;
import talrinia.talrinia.com.talrinia.ui.login.model.RequestBodyResetPassword;
import talrinia.talrinia.com.talrinia.ui.login.model.ResponseBodyAuthenticate;
import talrinia.talrinia.com.talrinia.ui.login.model.ResponseBodyRegisterTalrinia;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentAssessment;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentBail;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentProblem;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearch;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Return types decide decoding: Call<Void> discards any response body, so only the status code
 * counts, and a List type expects a JSON array at the top level.
 */
public interface APIInterfacePHP {

    /***************************************************************/
    /* FIELD-DATA */
    /****************************************************************/

    @GET("field-data/field/{idField}")
    Call<List<FieldDatum>> getAllFieldsDatumByIdField(@Path("idField") long idField);

    /**
     * Sends a Marca as the JSON body and decodes a Marca from the response, so the server's
     * version of the brand is what comes back.
     */
    @POST("field-data/newBrand")
    Call<Marca> createBrand(@Body Marca brand);

    /***************************************************************/
    /* APP ENDPOINTS */
    /****************************************************************/
    @POST("payments/createAccount")
    Call<StripeCustomerIdEphemeralKey> getStripeEphemeralKey(@Body ApiVersion apiVersion);



    /**
     * The id is a boxed Long, so a null id makes Retrofit throw IllegalArgumentException while
     * building the request, and nothing is sent.
     */
    @GET("products/{id}")
    Call<Product> getProduct(@Path("id") Long id);

    /**
     * This GET's result depends on server state. It is never served from the HTTP cache, because
     * the ApiClientPHP interceptor forces the network on every request.
     */
    @GET("products/{id}/like")
    Call<Product> swapLikeFromProductId(@Path("id") Long id);

    /**
     * Search filters travel in the JSON body and paging in the query string. For example, page=2
     * and size=20 give products?page=2&size=20. Both are ints, so they are always sent and cannot
     * be omitted.
     */
    @POST("products")
    Call<List<Product>> getProducts(@Body ProductSearch productSearch, @Query("page") int page, @Query("size") int size);

    /**
     * createProduct and updateProduct share the ProductNew body and differ only in route: POST
     * products/create versus PUT products.
     */
    @POST("products/create")
    Call<Product> createProduct(@Body ProductNew product);

    /**
     * The URL carries no id, so any identifier of the product being updated has to travel inside
     * the ProductNew body.
     */
    @PUT("products")
    Call<Product> updateProduct(@Body ProductNew product);

    /**
     * The primitive long is written in decimal, so productId 42 gives DELETE products/42, and the
     * response is decoded as a Product.
     */
    @DELETE("products/{productId}")
    Call<Product> deleteProduct(@Path("productId") long productId);

    /**
     * Three routes serve reason lists (product-reports, rent-problems and user-reports), and all
     * three decode into the same Reason type.
     */
    @GET("product-reports/reasons")
    Call<List<Reason>> getReportProductReasons();

    /**
     * Success is judged from the status code alone, because nothing is decoded from the body.
     */
    @POST("product-reports")
    Call<Void> sendProductReport(@Body ReportProduct reportProduct);

    /****************************  PAYMENTS *********************************/
    @POST("payments/createCustomAccount")
    Call<StripeCustomAccount> createCustomAccount(@Body StripeBodyCreateCustomAccount body);

    /**
     * Takes no identifier, so the only per-user data in the request is the Authorization header
     * the interceptor adds.
     */
    @GET("stripe-account-connect-info")
    Call<StripeCustomAccount> getStripeAccountConnectInfo();

    /*********************** CHATS ***************************************/
    @GET("chats")
    Call<List<Chat>> getAllChats();

    /**
     * A POST with an empty body; the product id in the path is the only input.
     */
    @POST("chats/{idProduct}")
    Call<Chat> createChat(@Path("idProduct") long idProduct);

    /**
     * Uses DELETE on the chat path, and the response body is ignored.
     */
    @DELETE("chats/{idChat}")
    Call<Void> hideChat(@Path("idChat") long idChat);

    /**
     * Lookup by id sits under chats/byId/, which keeps it apart from chats/{idProduct}, the path
     * createChat uses with a product id.
     */
    @GET("chats/byId/{chatId}")
    Call<Chat> getChatById(@Path("chatId") long chatId);

    /**
     * Posts the device token as JSON; only the status code reports the outcome.
     */
    @POST("push-notification-tokens")
    Call<Void> savePushNotificationToken(@Body PushNotificationToken token);

    /********************************************************************************************************/
    /* RENTS */
    /********************************************************************************************************/

    @POST("rents/{rentId}/returnCode/{returnCode}")
    Call<Rent> sendReturnCode(@Path("rentId") long idRent, @Path("returnCode") String returnCode);


    @DELETE("rents/{idRent}")
    Call<Void> deleteRequest(@Path("idRent") long idRent);

    /**
     * accept, cancel and generatePaymentRequest are body-less POSTs that each decode the resulting
     * Rent from the response.
     */
    @POST("rents/{idRent}/accept")
    Call<Rent> acceptRequestRent(@Path("idRent") long idRent);

    @POST("rents/{idRent}/cancel")
    Call<Rent> cancelOrRejectRequestRent(@Path("idRent") long idRent);

    /**
     * As with accept and cancel, the action is chosen by the last path segment.
     */
    @POST("rents/{idRent}/generatePaymentRequest")
    Call<Rent> generatePaymentRequest(@Path("idRent") long idRent);

    /**
     * Unlike the other rent actions, this one decodes nothing, so the created request is not
     * available from the response.
     */
    @POST("rents/requestRent")
    Call<Void> requestRent(@Body RequestBodyRent requestBodyRent);

    /**
     * Has no paging parameters, unlike getProducts, so the whole list arrives in one response.
     */
    @GET("rents")
    Call<List<Rent>> getRents();

    /**
     * Shares rents/{idRent} with deleteRequest; only the verb selects fetch or delete.
     */
    @GET("rents/{idRent}")
    Call<Rent> getRent(@Path("idRent") long idRent);

    /**
     * Assessments are read by user id and created from a RentAssessment body, so the same type
     * travels in both directions through the Gson converter.
     */
    @GET("assessments/user/{userId}")
    Call<List<RentAssessment>> getAssessments(@Path("userId") long userId);

    @POST("assessments")
    Call<RentAssessment> createAssessment(@Body RentAssessment rentAssessment);

    /**
     * Reads the code as a Code object. sendReturnCode sends a code as a path segment instead,
     * which Retrofit URL-encodes.
     */
    @GET("rents/{idRent}/returnCode")
    Call<Code> getReturnCode(@Path("idRent") long idRent);

    /**
     * Posts a RentBail; only the status code reports the result.
     */
    @POST("rent-bails")
    Call<Void> applyBail(@Body RentBail rentBail);

    @GET("rent-problems/reasons")
    Call<List<Reason>> getRentProblemReasons();

    /**
     * Follows the same reasons-then-report pair as product reports, using the rent-problems
     * routes.
     */
    @POST("rent-problems")
    Call<Void> sendRentProblem(@Body RentProblem rentProblem);

    /********************************************************************************************************/
    /* END RENTS */
    /********************************************************************************************************/

    /********************************************************************************************************/
    /* MESSAGES */
    /********************************************************************************************************/
    @POST("messages/{idChat}")
    Call<ChatMessage> createMessage(@Path("idChat") long idChat, @Body ChatMessage message);

    /**
     * Messages are read and written on the same messages/{idChat} path, distinguished only by GET
     * and POST.
     */
    @GET("messages/{idChat}")
    Call<List<ChatMessage>> getChatMessagesByChatId(@Path("idChat") long idChat);
    /********************************************************************************************************/
    /* END MESSAGES */
    /********************************************************************************************************/

    /********************************************************************************************************/
    /* AUTHENTICATION, VALIDATION AND DELETE USR*/
    /********************************************************************************************************/
    @DELETE("delete-user")
    Call<Void> deleteUser();

    /**
     * Relative path. Retrofit appends it to the base URL from resources, which must end in a slash
     * or the Retrofit builder rejects it.
     */
    @POST("check-aplication-version")
    Call<ApplicationVersionCheck> checkAplicationVersion(@Body ApplicationVersion applicationVersion);

    /**
     * A GET under payments/, beside the createCustomAccount POST; it takes no arguments.
     */
    @GET("payments/validateCustomAccount")
    Call<StripeValidateCustomAccount> validateCustomAccount();

    /**
     * Both login routes decode ResponseBodyAuthenticate, the same type refreshToken returns, whose
     * access token TokenAuthenticator stores.
     */
    @POST("authenticate-Google")
    Call<ResponseBodyAuthenticate> authenticateGoogle(@Body RequestBodyAutheticateGoogle requestBodyAutheticateGoogle);

    @POST("authenticate")
    Call<ResponseBodyAuthenticate> loginTalrinia(@Body RequestBodyAuthenticate requestBodyAuthenticate);

    /**
     * Takes no argument. TokenAuthenticator first stores the refresh token in the access-token
     * slot so the interceptor sends it as the bearer header, and it flags the thread so a 401 here
     * is not refreshed again.
     */
    @GET("refresh-token")
    Call<ResponseBodyAuthenticate> refreshToken();

    /**
     * Registration decodes its own response type rather than ResponseBodyAuthenticate.
     */
    @POST("register")
    Call<ResponseBodyRegisterTalrinia> registerTalrinia(@Body RequestBodyRegisterTalrinia requestBodyRegisterTalrinia);

    /**
     * Nothing is decoded from the response; the status code is the only outcome.
     */
    @POST("reset-password")
    Call<Void> resetPassword(@Body RequestBodyResetPassword requestBodyResetPassword);

    /********************************************************************************************************/
    /* END AUTHENTICATION AND VALIDATION */
    /********************************************************************************************************/

    /**********************************************************************************************************/
    /* CATEGORY */
    /**********************************************************************************************************/

    @GET("categories")
    Call<List<Category>> getSubCategories(@Query("parent") int parentId);
    /**********************************************************************************************************/
    /* END CATEGORY */
    /**********************************************************************************************************/

    /********************************************************************************************************/
    /* HOME */
    /********************************************************************************************************/
    @POST("home")
    Call<Home> getDataHome(@Body RequestBodyHome requestBodyHome);
    /*******************************************************************************************************/
    /* END HOME */
    /*******************************************************************************************************/

    /********************************************************************************************************/
    /* PROFILE */
    /********************************************************************************************************/
    @GET("profile")
    Call<Profile> getDataProfileSelf();

    /**
     * getDataProfileSelf has no id and relies on the Authorization header, whereas this variant
     * names the user in the path.
     */
    @GET("profile/{idUser}")
    Call<Profile> getProfileById(@Path("idUser") long idUser);
    /*******************************************************************************************************/
    /* END PROFILE */
    /*******************************************************************************************************/

    /**********************************************************************************************************/
    /* EXTRA USR DATA */
    /**********************************************************************************************************/
    @PUT("user-extras")
    Call<UserExtra> updateUserExtra(@Body UserExtra userExtra);

    /**
     * A POST to change-password, kept apart from the PUT on user-extras.
     */
    @POST("change-password")
    Call<Void> updatePassword(@Body PasswordUpdate passwordUpdate);

    /**
     * User reports follow the same reasons-then-report pair as product reports.
     */
    @GET("user-reports/reasons")
    Call<List<Reason>> getReportUserReasons();

    @POST("user-reports")
    Call<Void> sendReportUser(@Body ReportUser reportUser);

    /**********************************************************************************************************/
    /* END EXTRA USR DATA */
    /**********************************************************************************************************/


}
