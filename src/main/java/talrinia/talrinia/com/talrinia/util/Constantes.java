/*
 * Keeps the app's shared constants in one place: integer request codes, permission display names,
 * photo-size strings, paging counts, notification channel texts, notification type strings, and
 * long groups of strings named as event names, event parameter keys and event parameter values.
 * Every member is static, and all but three are final; location, address and
 * PHOTO_SIZE_CREATE_EDIT are writable, so they act as process-wide state that any class can set
 * and read. No method runs here, and the only order that matters is that a writable field reads as
 * null until some code assigns it. Matching against these values is by exact int or string, so the
 * literal decides what matches, not the constant's name.
 */
package talrinia.talrinia.com.talrinia.util;

import android.location.Location;

import talrinia.talrinia.com.talrinia.modelo.enumeration.PhotoSize;
import talrinia.talrinia.com.talrinia.modelo.server.Address;

/**
 * All members are static and read as Constantes.NAME. Every final member with a literal
 * initializer is a compile-time constant, so Java copies its value into each class that uses it
 * and it can serve as a case label in a switch.
 */
public class Constantes {

    /**
     * Writable global: it starts as null, and any class may replace it at any time. Without
     * volatile or locking, Java does not promise that a write on one thread is seen by reads on
     * another. Static fields last only as long as the process, so after Android recreates the
     * process this is null again.
     */
    public static Location location;
    /**
     * Set independently of location, so nothing here keeps the two describing the same place.
     * Readers must allow for null, both before the first assignment and after the process is
     * recreated.
     */
    public static Address address;

    /**
     * TAGS
     */

    public final static String TAG_LOG = "TALRINIA-LOG";
    /**
     * A plain int with no unit in its declaration, so the unit depends on the call that receives
     * it. As a compile-time constant it is inlined into callers.
     */
    public final static int TIME_OUT = 30000;

    /**
     * PERMISOS
     */
    public static final int REQUEST_SELECT_FOTOGRAFY = 3;
    /**
     * The request codes are not declared in numeric order: 3, 4, 2, 1, then 5 through 19. Across
     * the group, each number from 1 to 19 appears exactly once, so one switch on a request code
     * can tell every case apart. A new code needs an unused value, such as 20.
     */
    public static final int REQUEST_LOGIN = 4;
    /**
     * Permission request codes share one number space with the activity-result codes here. Because
     * all values differ, a code names its request no matter which callback delivers it.
     */
    public static final int REQUEST_PERMISO_UBICACION = 2;

    public static final int REQUEST_PERMISO_APERTURA_CAMARA = 1;
    public static final int ERROR_DIALOG_REQUEST = 5;
    public static final int REQUEST_SELECT_LOCATION = 6;
    public static final int REQUEST_SELECT_CATEGORY_FASHION = 7;
    public static final int REQUEST_SELECT_FIELDS_DATUM = 8;
    public static final int REQUEST_CHANGE_FILTERS = 9;
    public static final int REQUEST_SIGN_IN_GOOGLE = 10;
    public static final int REQUEST_ADD_NEW_BRAND = 11;
    public static final int REQUEST_UPDATE_PRODUCT  = 12;
    public static final int REQUEST_UPDATE_USER_NAME_EXTRA  = 13;
    public static final int REQUEST_UPDATE_USER_PASSWORD_EXTRA  = 14;
    public static final int REQUEST_ADD_NEW_CREDITCARD = 15;
    public static final int REQUEST_ADD_BANK_ACCOUNT = 16;
    public static final int REQUEST_CREATE_ASSESSMENT = 17;
    public static final int REQUEST_PERMISO_NOTIFICATION = 18;
    /**
     * Code 19 is used for a request that covers both notifications and location, apart from codes
     * 18 and 2. Android reports a grant result for each requested permission, so a handler for 19
     * can see one granted and the other denied.
     */
    public static final int REQUEST_PERMISO_NOTIFICATION_AND_UBICATION = 19;

    /**
     * Placed far above the 1 to 19 range so it cannot clash with them. At 50000 it still fits in
     * the lower 16 bits, which FragmentActivity requires of request codes that pass through it.
     */
    public static final int REQUEST_PAY_STRIPE_3D_AUTHENTIFICATION = 50000;


    // PERMISOS NOMBRES
    public final static String ALMACENAMIENTO="ALMACENAMIENTO";
    /**
     * These five names are plain text, not Android permission strings. CAMARA and UBICACION hold
     * accented capitals, so the source must be compiled as UTF-8 for the stored characters to be
     * as written, and an unaccented "CAMARA" will not equal CAMARA.
     */
    public final static String CAMARA="CÁMARA";
    public final static String UBICACION="UBICACIÓN";
    public final static String TALRINIA="TALRINIA";
    /**
     * The only English value among the five permission names. Comparisons are still exact and
     * case-sensitive.
     */
    public final static String NOTIFICATIONS="NOTIFICATIONS";

    /**
     * Zero is not used by any request code, which take 1 to 19 and 50000, so this value never
     * matches a request-code case in a switch.
     */
    public static final int NO_REALIZAR_ACCION = 0;
    /**
     * Unlike the literal strings, this is computed once, when the class initializes.
     * String.valueOf returns the toString() of PhotoSize.PHOTO_SIZE_3_4, so the stored text
     * follows however PhotoSize renders that member. Because a method call produces it, it is not
     * a compile-time constant and cannot be a case label.
     */
    public static final String PHOTO_SIZE_CREATE_EDIT_PRODUCT = String.valueOf(PhotoSize.PHOTO_SIZE_3_4);
    /**
     * Writable and null at start, unlike its final neighbours. Code that reads it must handle null
     * until something assigns a size string.
     */
    public static String PHOTO_SIZE_CREATE_EDIT = null;
    /**
     * Also built by toString() at class initialization. It differs from
     * PHOTO_SIZE_CREATE_EDIT_PRODUCT only if PhotoSize renders its 1:1 and 3:4 members as
     * different text.
     */
    public static final String PHOTO_SIZE_SHOW = String.valueOf(PhotoSize.PHOTO_SIZE_1_1);

    /**
     * 6 is a quarter of PRODUCTS_BY_PAGE (6 of 24). Nothing here links the two values, so changing
     * one leaves the other as it is.
     */
    public static final int PRODUCTS_BEHIND_LAST_VISIBLE_ELEMENT = 6;
    /**
     * A compile-time int. Any arithmetic on it, such as an offset of page × 24, happens in the
     * callers.
     */
    public static final int PRODUCTS_BY_PAGE =24;

    // NOTIFICATION

    public static final String CHANNEL_NOTIFICATION_ACCEPT_REQUEST_RENT = "Aceptación solicitud alquiler";
    /**
     * The channel texts are Spanish Java literals, not Android resources, so they stay the same
     * whatever the device language.
     */
    public static final String CHANNEL_NOTIFICATION_REJECT_REQUEST_RENT = "Rechazo solicitud alquiler";
    public static final String CHANNEL_NOTIFICATION_CANCEL_REQUEST_RENT = "Cancelación solicitud alquiler";
    public static final String CHANNEL_NOTIFICATION_NEW_REQUEST_RENT = "Solicitudes de alquiler";
    /**
     * Same string as EVENT_PARAM_VALUE_VIEW_CLICKED_CHAT, "Chat". A bare value cannot show which
     * of the two constants it came from.
     */
    public static final String CHANNEL_NOTIFICATION_NEW_MESSAGE_CHAT = "Chat";
    public static final String CHANNEL_NOTIFICATION_DELIVERED = "Alquiler en marcha";
    public static final String CHANNEL_NOTIFICATION_PAYMENT_SUCESSFULL_LESSEE = "Confirmación pago realizado";
    /**
     * Payment received is split by role: the lessee text and this owner text are separate strings,
     * so each role gets its own text.
     */
    public static final String CHANNEL_NOTIFICATION_PAYMENT_SUCESSFULL_OWNER = "Pagos de alquiler recibidos";
    public static final String CHANNEL_NOTIFICATION_MESSAGES_WITHOUT_ANSWER = "Mensajes sin leer";

    /**
     * The thirteen type strings are lowercase with a "type_" prefix. Being literal compile-time
     * constants, they work as case labels in a switch on a String, which compares with equals:
     * exact and case-sensitive.
     */
    public static final String TYPE_RENT_REQUESTED = "type_rent_requested";
    public static final String TYPE_RENT_ACCEPTED = "type_rent_accepted";
    public static final String TYPE_RENT_REJECTED = "type_rent_rejected";
    public static final String TYPE_RENT_CANCELED = "type_rent_canceled";
    public static final String TYPE_NEW_MESSAGE = "type_new_message";
    public static final String TYPE_RENT_DELIVERED = "type_rent_delivered";
    /**
     * The value omits the "rent" that the constant name carries. Only the literal counts when
     * matching.
     */
    public static final String TYPE_RENT_PAYMENT_SUCCESSFULL_LESSEE = "type_payment_successfull_lessee";
    /**
     * This value is a prefix of TYPE_RENT_PAYMENT_SUCCESSFULL_LESSEE's value. A startsWith or
     * contains test would match both, so only equals separates them.
     */
    public static final String TYPE_RENT_PAYMENT_SUCCESSFULL = "type_payment_successfull";
    public static final String TYPE_RENT_HAVE_TO_BE_RETURNED = "type_rent_have_to_be_returned";
    public static final String TYPE_RENT_FINALIZED = "type_rent_finalized";
    public static final String TYPE_RENT_RETURNED = "type_rent_returned";
    public static final String TYPE_CHAT_WITHOUT_ANSWER = "type_chat_without_answer";
    public static final String TYPE_REGISTER_OK = "type_register_ok";

    /**
     * A fixed Spanish sentence in code rather than in resources, so it is sent unchanged whatever
     * the device locale.
     */
    public static final String DEFAULT_MESSAGE_WHEN_CREATE_CHAT_BY_NEW_REQUEST_RENT = "Hola, te acabo de solicitar un alquiler de esta prenda.";

    /**
     * The event names below are lowercase snake_case strings. Several values differ from their
     * constant names, so searching by value and searching by name give different results.
     */
    public static final String EVENT_ACCESS_REGISTER = "access_register";
    public static final String EVENT_ACCESS_SEARCH = "access_search_product";

    /**
     * The "access_" group. "access_profile_self" has "access_profile" as a prefix, so prefix
     * matching would join them.
     */
    public static final String EVENT_ACCESS_PRODUCT = "access_product";
    public static final String EVENT_ACCESS_DETAIL_RENT = "access_detail_rent";
    public static final String EVENT_ACCESS_REQUEST_RENT = "access_request_rent";
    public static final String EVENT_ACCESS_PROCESS_RENT = "access_process_rent";
    public static final String EVENT_ACCESS_RATE = "access_rate";
    public static final String EVENT_ACCESS_LOGIN_TALRINIA = "access_login_talrinia";
    public static final String EVENT_ACCESS_RESET_PASSWORD = "access_reset_password";

    public static final String EVENT_ACCESS_PUBLISH_PRODUCT = "access_publish_product";
    public static final String EVENT_ACCESS_EDIT_PRODUCT = "access_edit_product";
    public static final String EVENT_ACCESS_CALCULATOR_PRICE = "access_calculator_price";

    public static final String EVENT_ACCESS_TYPE_LOGIN = "access_type_login";
    public static final String EVENT_ACCESS_PROFILE = "access_profile";
    public static final String EVENT_ACCESS_RENTS = "access_rents";
    public static final String EVENT_ACCESS_PROFILE_SELF_SETTINGS = "access_profile_self_settings";
    public static final String EVENT_ACCESS_PROFILE_SELF = "access_profile_self";
    public static final String EVENT_ACCESS_HELP = "access_help";
    public static final String EVENT_ACCESS_TIPS = "access_tips";
    public static final String EVENT_ACCESS_CHATS = "access_chats";
    public static final String EVENT_ACCESS_CHAT = "access_chat";
    public static final String EVENT_ACCESS_DEPOSIT = "access_deposit";
    public static final String EVENT_ACCESS_CATALOG = "access_catalog";

    /**
     * "logout" and "login" share no prefix.
     */
    public static final String EVENT_LOGOUT = "logout";

    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_SIGNUP = "sign_up";
    /**
     * "sign_up" is a prefix of this value, so only an exact comparison keeps the two events apart.
     */
    public static final String EVENT_SIGNUP_ACTIVATE_KEY = "sign_up_activate_key";
    public static final String EVENT_OWN_SCREEN_VIEW = "own_screen_view";

    public static final String EVENT_RENT_REQUEST = "rent_request";
    /**
     * "rent_request" is a prefix of "rent_request_deposit". The same pattern holds for
     * "publish_item" and "publish_item_first".
     */
    public static final String EVENT_RENT_REQUEST_DEPOSIT = "rent_request_deposit";
    public static final String EVENT_RENT_ACCEPT = "rent_accept";
    public static final String EVENT_RENT_REJECT = "rent_reject";
    public static final String EVENT_RENT_RETURN = "rent_return";
    /**
     * The value "purchase" shares no words with the constant name. Code that reads events back
     * sees only "purchase".
     */
    public static final String EVENT_RENT_PAYMENT_DONE = "purchase";
    public static final String EVENT_RENT_CANCEL = "rent_cancel";
    public static final String EVENT_RENT_RATE_DONE = "rent_rate_done";
    public static final String EVENT_SHARE_PRODUCT = "share_product";
    public static final String EVENT_SWAP_LIKE_PRODUCT = "swap_like_product";
    public static final String EVENT_CHANGE_PASSWORD = "change_password";
    public static final String EVENT_FORGOT_PASSWORD_REQUEST = "forgot_password_request";
    public static final String EVENT_FORGOT_PASSWORD_FINISH_SUCCESS = "forgot_password_finish_success";
    public static final String EVENT_PUBLISH_ITEM = "publish_item";
    public static final String EVENT_PUBLISH_ITEM_FIRST = "publish_item_first";
    public static final String EVENT_UPDATE_PRODUCT = "update_product";
    public static final String EVENT_DELETE_PRODUCT = "delete_product";
    public static final String EVENT_DELETE_ACCOUNT = "delete_acccount";
    public static final String EVENT_EDIT_PROFILE = "edit_profile";
    public static final String EVENT_SUGGEST_BRAND = "suggest_brand";
    public static final String EVENT_ADD_SAVING_ACCOUNT = "add_saving_account";
    public static final String EVENT_SHARE_RENT = "share_rent";
    public static final String EVENT_SEND_RENT_PROBLEM = "send_rent_problem";
    public static final String EVENT_DELETE_CHAT= "delete_chat";
    public static final String EVENT_BLOCK_USER= "block_user";
    public static final String EVENT_SEND_REPORT_PRODUCT= "send_report_product";
    public static final String EVENT_SEND_REPORT_USER= "send_report_user";
    public static final String EVENT_UNBLOCK_USER= "unblock_user";
    /**
     * A general click event. The clicked element is described by values of the "view_clicked" key
     * declared further down.
     */
    public static final String EVENT_CLICK= "on_click";

    /**
     * "final static" here and "static final" elsewhere mean the same thing in Java.
     */
    public final static String EVENT_ADD_PAYMENT_INFO = "add_payment_info";

    public final static String EVENT_SEARCH = "search";

    //parametros
    public static final String EVENT_PARAM_LOCALITY = "locality";
    /**
     * The location parameter keys. The one that holds "longitude" is named EVENT_PARAM_LOGITUDE,
     * so search for that name, not the value, when finding users.
     */
    public static final String EVENT_PARAM_ADDRESS_COMPLETE="address_complete";
    public static final String EVENT_PARAM_POSTAL_CODE="postal_code";
    public static final String EVENT_PARAM_DISTANCE_MAX= "distance_max";
    public static final String EVENT_PARAM_LATITUDE= "latitude";
    public static final String EVENT_PARAM_LOGITUDE= "longitude";

    public static final String EVENT_PARAM_CATEGORY_ID= "category_id";
    /**
     * The only key mixing camelCase into snake_case ("fieldDatum_id"). Since matching is exact,
     * writing it as field_datum_id would be a different key.
     */
    public static final String EVENT_PARAM_FIELD_DATUM_ID= "fieldDatum_id";
    public static final String EVENT_PARAM_REASON_ID= "reason_id";
    public static final String EVENT_PARAM_PRICE_MIN= "price_min";
    public static final String EVENT_PARAM_PRICE_MAX= "price_max";
    public static final String EVENT_PARAM_LIKE_NAME_DESCRIPTION= "like_name_description";
    /**
     * The sort key takes one of the six values below: three fields (price, created date,
     * distance), each with a "_desc" or "_asc" suffix. For example, nearest first by distance
     * gives "distance_asc".
     */
    public static final String EVENT_PARAM_SORT= "sort";
    public static final String EVENT_PARAM_VALUE_SORT_PRICE_DESC= "price_desc";
    public static final String EVENT_PARAM_VALUE_SORT_PRICE_ASC= "price_asc";
    public static final String EVENT_PARAM_VALUE_SORT_CREATED_DATE_DESC= "created_date_desc";
    public static final String EVENT_PARAM_VALUE_SORT_CREATED_DATE_ASC= "created_date_asc";
    public static final String EVENT_PARAM_VALUE_SORT_DISTANCE_DESC= "distance_desc";
    public static final String EVENT_PARAM_VALUE_SORT_DISTANCE_ASC= "distance_asc";

    /**
     * User property keys. LOGUED_IN takes the "si" and "no" values declared further down.
     */
    public static final String EVENT_PARAM_USER_PROPERTY_ID= "user_id";
    public static final String EVENT_PARAM_USER_PROPERTY_LOGUED_IN= "user_logued_in";
    public static final String EVENT_PARAM_USER_PROPERTY_NAME= "user_name";
    /**
     * The value is the two-letter "so", and so_version extends it.
     */
    public static final String EVENT_PARAM_USER_PROPERTY_SO= "so";
    public static final String EVENT_PARAM_USER_PROPERTY_SO_VERSION= "so_version";

    /**
     * A general key with no fixed set of values declared here.
     */
    public static final String EVENT_PARAM_EXTRA_DATA= "extra_data";

    /**
     * Evaluated and evaluator are separate keys, and so are their ids and the evaluator's name.
     */
    public static final String EVENT_PARAM_ASSESSMENT_ID= "assessment_id";
    public static final String EVENT_PARAM_ASSESSMENT_USER_EVALUATED_ID= "assessment_user_evaluated_id";
    public static final String EVENT_PARAM_ASSESSMENT_USER_EVALUATOR_ID= "assessment_user_evaluator_id";
    public static final String EVENT_PARAM_ASSESSMENT_USER_EVALUATOR_NAME= "assessment_user_evaluator_name";

    public static final String EVENT_PARAM_ASSESSMENT_RATING= "assessment_rating";
    public static final String EVENT_PARAM_ASSESSMENT_COMMENTARY= "assessment_commentary";
    /**
     * The app rating and commentary keys are kept apart from assessment_rating and
     * assessment_commentary by the "_app" part.
     */
    public static final String EVENT_PARAM_ASSESSMENT_APP_RATING= "assessment_app_rating";
    public static final String EVENT_PARAM_ASSESSMENT_APP_COMMENTARY= "assessment_app_commentary";
    public static final String EVENT_PARAM_PRODUCT_ID= "product_id";
    public static final String EVENT_PARAM_PRODUCT_NAME= "product_name";
    /**
     * The constant's name mentions a day, but the value is just "product_price". The bail price
     * uses a separate "product_price_bail" key.
     */
    public static final String EVENT_PARAM_PRODUCT_PRICE_DAY= "product_price";
    public static final String EVENT_PARAM_PRODUCT_PRICE_BAIL= "product_price_bail";
    public static final String EVENT_PARAM_PRODUCT_FAVOURITE= "product_is_favourite";
    /**
     * The value starts with "product_" even though the constant name does not.
     */
    public static final String EVENT_PARAM_IS_FIRST= "product_is_first";
    public static final String EVENT_PARAM_CATEGORY_NAME= "category_name";

    /**
     * The rent keys all begin with "rent_", so a prefix filter on "rent_" picks up this whole
     * group.
     */
    public static final String EVENT_PARAM_RENT_ID= "rent_id";
    public static final String EVENT_PARAM_RENT_STATUS= "rent_status";
    public static final String EVENT_PARAM_RENT_DEPOSIT_RETRIEVE= "rent_deposit_retrieve";
    public static final String EVENT_PARAM_RENT_PRICE= "rent_price";
    public static final String EVENT_PARAM_RENT_PRICE_DEPOSIT= "rent_price_deposit";
    public static final String EVENT_PARAM_RENT_USER_BENEFIT= "rent_user_benefit";
    public static final String EVENT_PARAM_RENT_TALRINIA_BENEFIT= "rent_talrinia_benefit";
    public static final String EVENT_PARAM_RENT_PROBLEM_REASON_ID= "rent_problem_reason_id";
    /**
     * The four values below form a grid of role by step, owner or leesee crossed with delivery or
     * return. For example, a problem raised by the owner at return is "owner_return".
     */
    public static final String EVENT_PARAM_RENT_PROBLEM_REASON_PROCESS= "rent_problem_reason_process";
    public static final String EVENT_PARAM_VALUE_PROBLEM_REASON_PROCESS_OWNER_DELIVERY= "owner_delivery";
    public static final String EVENT_PARAM_VALUE_PROBLEM_REASON_PROCESS_LEESEE_DELIVERY= "leesee_delivery";
    public static final String EVENT_PARAM_VALUE_PROBLEM_REASON_PROCESS_OWNER_RETURN= "owner_return";
    public static final String EVENT_PARAM_VALUE_PROBLEM_REASON_PROCESS_LEESEE_RETURN= "leesee_return";

    /**
     * Each chat has two parties, owner and interested, and each gets an id key and a name key.
     */
    public static final String EVENT_PARAM_CHAT_ID="chat_id";
    public static final String EVENT_PARAM_CHAT_OWNER_USER_ID="chat_owner_user_id";
    public static final String EVENT_PARAM_CHAT_OWNER_USER_NAME="chat_owner_user_name";
    public static final String EVENT_PARAM_CHAT_INTERESTED_USER_ID="chat_interested_user_id";
    public static final String EVENT_PARAM_CHAT_INTERESTED_USER_NAME="chat_interested_user_name";
    /**
     * Separate from chat_owner_user_id. The two keys never match each other even when they carry
     * the same id.
     */
    public static final String EVENT_PARAM_OWNER_ID= "owner_id";
    public static final String EVENT_PARAM_OWNER_NAME= "owner_name";

    /**
     * The four mode values are uppercase provider words, unlike the lowercase keys around them.
     */
    public static final String EVENT_PARAM_REGISTRATION_MODE= "registration_mode";
    public static final String EVENT_PARAM_VALUE_REGISTRATION_MODE_GOOGLE = "GOOGLE";
    public static final String EVENT_PARAM_VALUE_REGISTRATION_MODE_FACEBOOK = "FACEBOOK";
    /**
     * "TALRINIA" here is the same string as the TALRINIA permission name. A value alone cannot tell
     * which of the two constants it came from.
     */
    public static final String EVENT_PARAM_VALUE_REGISTRATION_MODE_TALRINIA = "TALRINIA";
    public static final String EVENT_PARAM_VALUE_REGISTRATION_MODE_INSTAGRAM = "INSTAGRAM";

    /**
     * The screen class values are hand-written class names. They are not taken from
     * Class.getSimpleName(), so renaming a class leaves its value unchanged.
     */
    public static final String EVENT_PARAM_SCREEN_CLASS="screen_class";

    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_LOGIN_ACTIVITY="LoginActivity";

    /**
     * Two values, "MenuDrawerView" and "ProductFragment", do not end in "Activity". A suffix test
     * on "Activity" skips them.
     */
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_MENU_DRAWER_VIEW="MenuDrawerView";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_CHAT_ACTIVITY="ChatActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_CHAT_LIST_ACTIVITY="ChatListActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_ADD_NEW_BRAND_ACTIVITY="AddNewBrandActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_ADD_PRODUCT_ACTIVITY="AddProductActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_CATALOG_ACTIVITY="CatalogActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_EDIT_PRODUCT_ACTIVITY="EditProductActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_EDIT_PROFILE_ACTIVITY="EditProfileActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_EDIT_PROFILE_DATA_ACTIVITY="EditProfileDataActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_EDIT_PROFILE_DATA_BANK_ACCOUNT_ACTIVITY="EditProfileDataBankAccountActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_EDIT_PROFILE_DATA_PAYMENT_METHOD_ADD_ACTIVITY="EditProfileDataPaymentMethodAddActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_EDIT_PROFILE_DATA_PAYMENT_METHOD_LIST_ACTIVITY="EditProfileDataPaymentMethodListActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_HELP_ACTIVITY="HelpActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_HOME_ACTIVITY="HomeActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_ORDER_FILTER_PRODUCT_ACTIVITY="OrderFilterProductActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_PROFILE_ACTIVITY="ProfileActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_PROFILE_SELF_ACTIVITY="ProfileSelfActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_RENT_LIST_ACTIVITY="RentListActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_RENT_MANAGE_PROBLEM_ACTIVITY="RentManageProblemActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_RENT_PREREQUEST_ACTIVITY="RentPreRequestActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_RENT_REQUEST_ACTIVITY="RentRequestActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_RENT_RATE_ACTIVITY="RentRateActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_RENT_PROCESS_ACTIVITY="RentProcessActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_RENT_BAIL_ACTIVITY="RentBailActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_RENT_DETAIL_ACTIVITY="RentDetailActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_SEARCH_ACTIVITY="SearchActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_SELECT_CATEGORY_FASHION_ACTIVITY="SelectCategoryFashionActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_SELECT_ORDER_ACTIVITY="SelectOrderActivity";
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_SELECT_FIELD_DATUM_ACTIVITY="SelectFieldDatumActivity";
    /**
     * The last screen value. A new screen needs its name written here by hand.
     */
    public static final String EVENT_PARAM_VALUE_SCREEN_CLASS_PRODUCT_FRAGMENT="ProductFragment";


    /**
     * Logged-in state is sent as the Spanish strings "si" and "no", not as a boolean, so readers
     * must compare text.
     */
    public static final String EVENT_PARAM_VALUE_USER_PROPERTY_LOGUED_IN_YES="si";
    public static final String EVENT_PARAM_VALUE_USER_PROPERTY_LOGUED_IN_NO="no";

    /**
     * The key whose values are the long list of click labels that follows.
     */
    public static final String EVENT_PARAM_VIEW_CLICKED="view_clicked";

    /**
     * Holds the same string as EVENT_PARAM_VALUE_SCREEN_CLASS_PROFILE_SELF_ACTIVITY, so the two
     * are interchangeable in comparisons.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_SCREEN_CLASS_PROFILE_SELF="ProfileSelfActivity";

    /**
     * The click labels are Spanish phrases with spaces. Most start with "boton", "texto", "icono",
     * "icon", "vista" or "menu", but the choice is not uniform, so grouping by prefix is
     * unreliable.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_MAP="mapa";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_PHOTO="imagen foto de usuario";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_COMMUNITY="texto comunidad";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_DISCOVER="texto descubrir";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_PUBLISH_ITEM="texto publicar un articulo";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_BLOCK_USER="texto bloquar usuario";
    /**
     * "texto bloquar usuario" is contained in this value, so a contains test for blocking would
     * also match unblocking.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_UNBLOCK_USER="texto desbloquar usuario";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_REPORT_USER="texto reportar usuario";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_DELETE_ACCOUNT="texto borrar cuenta";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_PASSWORD_FORGET="texto olvidaste tu contraseña";
    /**
     * The constant is named TEXT_REGISTER but the value begins "boton". Grouping by value puts it
     * among the button labels.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_REGISTER="boton registrate";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_LOGIN_REGISTER="texto login/registro";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_SEND_FREE="texto enviar gratis";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_ANY_DUBT="texto alguna duda";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_HOW_TO_USE_TALRINIA="texto aprende a usar talrinia";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_LINK_HELP="enlace ayuda";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_MESSAGES="texto mensajes";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_NEW_PRODUCT="texto nuevo producto";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_PROFILE="texto perfil";

    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_SEE_GUIDE="texto ver guia del alquiler";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_RESET_FILTERS="boton reiniciar filtros";
    /**
     * Word order differs between the toolbar labels ("toolbar icon search" and "icon toolbar
     * help"), so no single prefix covers both.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TOOLBAR_ICON_SEARCH="toolbar icon search";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TOOLBAR_ICON_HELP="icon toolbar help";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TOOLBAR_TEXT_PRODUCT="texto toolbar nombre producto";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_REQUEST_RENT="texto solicitar alquiler";
    /**
     * Begins with "text", not "texto", unlike most text labels.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_OPEN_CHAT="text abrir chat";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TOOLBAR_TEXT_GUIDE_RENT="texto guía del alquiler";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ADD_PAYMENT_METHOD="boton añadir tarjeta";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_ADD_PAYMENT_METHOD="texto añadir nueva tarjeta";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ADD_BANK_ACCCOUNT="boton añadir cuenta";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_DELETE_REQUEST="boton borrar solicitud";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_REQUEST_RENT="boton solicitar alquiler";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SEARCH="boton buscar";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ACCEPT_REQUEST="boton aceptar solicitud";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_REJECT_REQUEST="boton rechazar solicitud";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_CANCEL_REQUEST="boton cancelar solicitud";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SEND_RENT_PROBLEM="boton enviar problema";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_MANAGE_PROBLEM="boton gestionar problema";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_PAY="boton pagar alquiler";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SEND_REPORT_USER="boton enviar reporte usuario";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SEND_REPORT_PRODUCT="boton enviar reporte producto";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_OPEN_CHAT="boton abrir chat";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ICON_SEND_MESSAGE="boton enviar mensaje chat";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_RESET_PASS="boton cambiar contraseña";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_RENT="boton alquilar";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ADD_NEW_BRAND="boton añadir marca";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_ADD_NEW_BRAND="texto añadir marca";
    /**
     * "sesión" here carries an accent, while "boton iniciar sesion" below does not. The two
     * strings differ in that character.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_LOGOUT="boton cerrar sesión";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_LOGIN="boton iniciar sesion";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_FILTER="boton filtrar";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_FILTER="texto filtrar";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ORDER_BY="boton ordernar";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_GOOGLE="boton google";
    /**
     * Starts with the full value of EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_LOGIN, so only an exact
     * comparison tells them apart.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_GO_TO_LOGIN="boton iniciar sesion (ir a)";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_GO_BACK_TO_LOGIN="boton volver al login";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_REGISTER="boton registrarme";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_RATE_EXPERIENCE="boton valorar experiencia";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TOOLBAR_TEXT_WHATSAPP="texto whatsapp";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_VIEW_WHATSAPP_SUPPORT="view whatsapp support";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_TWITTER="icono twitter";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_RECOVER_PASS="boton recuperar contraseña";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SEE_DETAIL_RENT="boton ver detalle del alquiler";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_INSTAGRAM="icono instagram";

    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_WHATSAPP="icono whatsapp";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_FACEBOOK="icono facebook";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_EDIT="icono editar";
    /**
     * Contains the accented "í". Like the other accented labels, it depends on the source being
     * read as UTF-8.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_HELP_4DAYS="icon help alquiler 4 días";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_HELP_DEPOSIT="icon help fianza";
    /**
     * "icon help fianza" is a prefix of this value and of the return variant, so the three labels
     * share that start.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_HELP_DEPOSIT_CHARGE="icon help fianza charge";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_HELP_DEPOSIT_RETURN="icon help fianza return";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_HELP_COMMiSiON_TALRINIA="icon help gastos de servicio";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_SETTINGS="icono configuracion";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_HEART="icon heart";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_DELETE="icono eliminar";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_SHARE="icono compartir";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_UPDATE_PRODUCT="boton actualizar producto";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ADD_PRODUCT="boton añadir producto";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_REQUEST_DEPOSIT="boton solicitar fianza";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_MANAGE_DEPOSIT="boton gestionar fianza";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_RENTS="texto alquileres";

    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_CONFIRM="boton confirmar codigo";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ACTIVATE_KEY_ACCOUNT="boton verificar registro";

    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BIRTHDATE="vista fecha de nacimiento";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SAVE="boton guardar";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_CHANGE_BANK_ACCOUNT="boton cambiar cuenta";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ADD_OR_VALIDATE_BANK_ACCOUNT="boton añadir o validar cuenta bancaria";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_PAYMENT_METHOD="vista metodo de pago";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BANK_ACCOUNT="vista cuenta corriente cobros";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_RENT="vista alquiler";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ORDER="vista order";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_CHARACTERISTIC="vista caracteristica";
    /**
     * Capitalized, unlike most labels. equals is case-sensitive, so "seccion ayuda" would not
     * match.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_HELP="Seccion ayuda";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_TIPS="texto trucos talrinia";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_IMAGE_USER="imagen usuario";
    /**
     * A few labels are capitalized English or Spanish single words (Assessment, User, Mensaje,
     * Chat, Category, Product), not the lowercase phrase style.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ASSESSMENT="Assessment";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_MENU_BLOCK_USER="menu bloquear usuario";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_USER="User";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_MENU_DELETE_CHAT="menu borrar conversacion";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_MENU_UNBLOCK_USER="menu desbloquar usuario";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_MENU_REPORT_USER="menu reportar usuario";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_MENU_REPORT_PRODUCT="menu reportar producto";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_MENU_SEE_PRODUCT="menu ver producto";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_ICON_IMAGE_FULL_SCREEN="icono imagen pantalla completa";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SAVE_RATE="boton guardar valoracion";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXTVIEW_RATE_EXPERIENCE="text valorar experiencia";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_SEE_REQUEST="texto ver solicitud";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_SEE_ALL="texto ver todo";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_SEE_MORE="texto ver mas";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_CALCULATOR_PRICE="texto calculadora de precio";
    /**
     * These two labels begin "botón" with an accent, so a prefix test on "boton" misses them.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_ACCEPT_CALCULATOR_PRICE="botón aceptar el precio calculado";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_CLOSE_CALCULATOR_PRICE="botón cerrar calculadora de precio";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_SEE_DETAIL="text ver detalle";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_GO_TO_RENT="texto ir al alquiler";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_CHAT_REQUEST_RENT="boton solicitar alquiler en chat";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_CHAT_LIST_REQUEST_RENT="boton solicitar alquiler en chat list";
    /**
     * The chat button labels are capitalized ("Ver solicitud", "Ver detalles", "Ir al alquiler")
     * and differ from the lowercase "texto ver solicitud" and "texto ir al alquiler" labels.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_CHAT_SHOW_RENT_REQUEST="Ver solicitud";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_CHAT_SHOW_RENT_DETAILS="Ver detalles";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_CHAT_SHOW_RENT="Ir al alquiler";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_MESSAGE_IMAGE_USER="Imagen usuario mensaje";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_MESSAGE="Mensaje";
    /**
     * The same "Chat" string as CHANNEL_NOTIFICATION_NEW_MESSAGE_CHAT.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_CHAT="Chat";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_CATEGORY="Category";
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_PRODUCT="Product";
    /**
     * "pestaña" contains "ñ", so this label also needs the source compiled as UTF-8.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TAB_HELP="pestaña ayuda";
    /**
     * The last label. The constant name says categories, but the value reads "texto catalogo", so
     * match by the value.
     */
    public static final String EVENT_PARAM_VALUE_VIEW_CLICKED_TEXT_CATEGORIES="texto catalogo";
}
