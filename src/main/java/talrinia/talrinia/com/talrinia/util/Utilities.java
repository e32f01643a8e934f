/*
 * Collects static helpers with no fields of their own; the state they use lives in the application
 * context, the Constantes fields and one private SharedPreferences file named Preferences. That
 * file holds session data as strings, with Gson JSON for objects and lists, mostly behind put/get
 * pairs that share a key. Nine notification builders each open an activity through a
 * PendingIntent, and six of them post only from a Glide callback after the product image loads or
 * fails, creating their channel first on Android 8 and later. Location comes from the fused
 * provider and is cached in Constantes under a 30-minute freshness rule. The remaining methods
 * convert units, turn numbers and server dates into Spanish text, read EXIF rotation, resolve
 * content URIs to files or bitmaps, and log or serialize data.
 */
package talrinia.talrinia.com.talrinia.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.Circle;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackLocation;
import talrinia.talrinia.com.talrinia.modelo.server.Field;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.NotificationChatMessage;
import talrinia.talrinia.com.talrinia.modelo.server.NotificationRequestRent;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.chat.model.Chat;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatActivity;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatListActivity;
import talrinia.talrinia.com.talrinia.ui.comun.model.PermissionDenied;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessActivity;

/**
 * Every method is static, and the preference, notification and image methods reach the system
 * through MyApplication.getAppContext(), so they depend on that context being available when they
 * run.
 */
public class Utilities {

  // Preferencias para los tokens de acceso
  public static void putAccessToken(String token) {
    // apply() updates the in-memory copy of the file at once and writes to disk in the background,
    // so getAccessToken in the same process sees the new token immediately, even before the disk
    // write finishes.
    SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
    editor.putString("accessToken", token);
    editor.apply();
  }
  /**
   * Stored under its own key, independent of the access token, so a caller replacing a session has
   * to put both tokens.
   */
  public static void putRefreshToken(String token) {
    SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
    editor.putString("refreshToken", token);
    editor.apply();
  }
  /**
   * The default is null, not an empty string, so a session that never stored a token reads as null
   * here.
   */
  public static String getAccessToken() {
    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    return prefs.getString("accessToken", null);
  }
  /**
   * Returns null when no refresh token has been saved.
   */
  public static String getRefreshToken() {
    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    return prefs.getString("refreshToken", null);
  }

  // Preferencias para el modo de registro en la app
  public static String getRegistrationMode() {
    // Unlike the token getters, an unset registration mode comes back as an empty string, so
    // comparing it with a mode name never meets a null.
    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    return prefs.getString("registrationMode", "");
  }

  // Preferencias para la notification Token
  public static String getNotificationToken() {
    // Empty string when no notification token has been stored yet.
    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    return prefs.getString("notificationToken", "");
  }
  /**
   * Overwrites any token stored earlier under the same key.
   */
  public static void putNotificationToken(String notificationToken) {
    SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
    editor.putString("notificationToken", notificationToken);
    editor.apply();
  }

  // Preferencias para el perfil de usuario
  public static Profile getUserProfile() {
    // With nothing stored, the default empty string reaches Gson, which returns null for empty
    // input, so callers get null rather than an empty Profile.
    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    String profile = prefs.getString("userProfile", "");

    // A new Gson is built on every call; JSON keys that Profile lacks are ignored, and Profile
    // fields missing from the JSON keep their Java defaults.
    Gson gson = new Gson();
    return gson.fromJson(profile, Profile.class);
  }
  /**
   * Replaces the whole stored profile; a null profile is written as the JSON text null, which
   * getUserProfile reads back as null.
   */
  public static void putUserProfile(Profile profile) {
    Gson gson = new Gson();
    String json = gson.toJson(profile);

    SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
    editor.putString("userProfile", json);
    editor.apply();
  }

  // Preferencias para saber si un usuario ha sido bloqueado
  public static ArrayList<String> getUsersBlocked() {
    // The first call finds no value, stores an empty JSON list and returns a new empty list; later
    // calls parse what is stored.
    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    String usersBlocked = prefs.getString("usersBlocked", "");

    if (usersBlocked.equals("")) {
      putUsersBlocked(new ArrayList<>());
      return new ArrayList<>();
    } else {
      Gson gson = new Gson();
      // With the raw ArrayList class, Gson picks each element's type from the JSON, so quoted
      // entries such as ["12","40"] come back as Strings, while unquoted numbers would come back
      // as Doubles.
      return gson.fromJson(usersBlocked, ArrayList.class);
    }
  }
  /**
   * The whole list is written as one JSON array, so adding a user means reading the list, adding
   * to it and putting it back.
   */
  public static void putUsersBlocked(ArrayList<String> usersBlocked) {
    Gson gson = new Gson();
    String json = gson.toJson(usersBlocked);

    SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
    editor.putString("usersBlocked", json);
    editor.apply();
  }

  // Preferencia para lista de los turnos en los que el usuario rechazó los permisos de acceso a recursos del móvil
  public static ArrayList<PermissionDenied> getListLasTimePermissionsDenied() {
    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    String list = prefs.getString("listLasTimePermissionsDenied", "");

    // An empty value on first use is replaced by a stored empty list, as in getUsersBlocked.
    if (list.equals("")) {
      putListLasTimePermissionsDenied(new ArrayList<>());
      return new ArrayList<>();
    } else {
      Gson gson = new Gson();
      // The TypeToken carries the generic element type, so Gson builds PermissionDenied objects;
      // with the raw ArrayList class, as getUsersBlocked uses, each element would come back as a
      // generic map.
      return gson.fromJson(list, new TypeToken<ArrayList<PermissionDenied>>(){}.getType());
    }
  }
  /**
   * Replaces the whole stored list with the one given.
   */
  public static void putListLasTimePermissionsDenied(ArrayList<PermissionDenied> list) {
    Gson gson = new Gson();
    String json = gson.toJson(list);

    SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
    editor.putString("listLasTimePermissionsDenied", json);
    editor.apply();
  }

  // Preferencia para la última vez que se hizo llamada a UpdateUserExtra
  public static String getLasTimeUpdateUserExtra () {
    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    // The default 20000101 is in the yyyyMMdd form that getFechaLocalyyyyMMdd produces and
    // getDateFromStringYYYYMMDD parses, and it lies before any current date, so an unset value
    // reads as long ago.
    String lasTimeUpdateUserExtra = prefs.getString("lasTimeUpdateUserExtra", "20000101");
    return lasTimeUpdateUserExtra;
  }
  /**
   * The string is stored as given without checking; readers expect the same yyyyMMdd form as the
   * default above.
   */
  public static void putLasTimeUpdateUserExtra(String lasTimeUpdateUserExtra) {
    SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
    editor.putString("lasTimeUpdateUserExtra", lasTimeUpdateUserExtra);
    editor.apply();
  }

  // Preferencia para la última vez que el usuario rechazó una versión de la app.
  public static String getLastTimeUserRejectUpdateAppVersion () {
    SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    // Same far-past yyyyMMdd default as getLasTimeUpdateUserExtra, kept under its own key.
    String lastTimeUpdateUserRejectUpdateAppVersion = prefs.getString("lastTimeUpdateUserRejectUpdateAppVersion", "20000101");
    return lastTimeUpdateUserRejectUpdateAppVersion;
  }
  /**
   * Stored as given; it should keep the yyyyMMdd form of the default.
   */
  public static void putLastTimeUserRejectUpdateAppVersion(String lastTimeUpdateUserRejectUpdateAppVersion) {
    SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
    editor.putString("lastTimeUpdateUserRejectUpdateAppVersion", lastTimeUpdateUserRejectUpdateAppVersion);
    editor.apply();
  }

  // Para mostrar notificaciones
  @SuppressLint("RestrictedApi")
  public static void showNotificationNewChatMessage(NotificationChatMessage notification) {
    // Without the system NotificationManager nothing can be posted, so this method and every other
    // notification method return before building anything.
    Log.d("TALRINIA-LOG", "showNotificationNewChatMessage");
    NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return;
    }

    // Se muestra el ChatActivity cuando se hace click sobre la notificación
    Intent intent = new Intent(MyApplication.getAppContext(), ChatActivity.class);
    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing ChatActivity in the task
    // instead of stacking a new copy on top of them.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Only the chat id and product name are filled in, so they are all that ChatActivity gets
    // about the chat from this launch.
    Chat chat = new Chat(notification.getChatId());
    chat.setProductName(notification.getProductName());

    // This flag lets ChatActivity tell a launch from the notification apart from a normal one.
    intent.putExtra("isActivityOpenFromNotification", true);
    intent.putExtra("chat", chat);

    // The chat id as request code gives each chat its own PendingIntent (intents that differ only
    // in extras count as the same one). FLAG_IMMUTABLE is required for PendingIntents on Android 12
    // and later.
    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), Integer.parseInt(String.valueOf(notification.getChatId())), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // The default notification sound is set on the builder; on Android 8 and later the sound
    // setting of the channel governs instead.
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // The builder starts with the Chat channel id, but the channel itself is only created inside
    // the Glide callbacks, just before posting.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getAppContext(), "Chat")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentText((notification.getMessage().equals("Hola, te acabo de solicitar un alquiler de esta prenda.") ? " Habla con " + notification.getUserName() + " por aquí para que se pueda probar la prenda." : notification.getMessage()))
      .setStyle(new NotificationCompat.BigTextStyle()
      .bigText(notification.getMessage()))
      .setAutoCancel(true)
      .setSound(soundUri);
    // When the message is exactly the automatic text sent with a rent request, the title becomes
    // Chat Habilitado and the collapsed text invites the user to talk with the sender, while the
    // expanded BigTextStyle still shows the original message; any other message gets the title
    // "<user> escribió sobre <product>" and its own text.
    notificationBuilder.setContentTitle((notification.getMessage().equals("Hola, te acabo de solicitar un alquiler de esta prenda.") ? "Chat Habilitado" : notification.getUserName() + " escribió sobre " + notification.getProductName()));
    notificationBuilder.setContentIntent(pendingIntent);

    // Nothing is posted until this load ends, because posting happens only in the callbacks below;
    // getImageToLoad turns a relative path into a full URL and gives null for an empty one, and
    // Glide reports a null model through onLoadFailed.
    Glide.with(MyApplication.getAppContext())
      .asBitmap()
      .load(getImageToLoad(notification.getProductImage()))
      .into(new CustomTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap resource,
                                    @Nullable Transition<? super Bitmap> transition) {

          // The loaded product image becomes the large icon; the failure path posts the same
          // builder without it.
          notificationBuilder.setLargeIcon(resource);

          // Channels exist only from API 26; creating a channel whose id already exists does not
          // add a second one, so repeating this on every notification keeps a single Chat channel.
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Chat";
            String CHAT_CHANNEL= "Chat";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          // With the chat id as notification id, a new message in a chat replaces that chat's
          // earlier notification instead of adding another; the id has to parse as an int, or
          // parseInt throws NumberFormatException.
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getChatId())), finalNotification);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
          // On failure the error is logged and recorded in Crashlytics, and the notification is
          // still posted, only without a large icon.
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Chat";
            String CHAT_CHANNEL= "Chat";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getChatId())), finalNotification);
        }
      });
  }
  /**
   * Unlike the chat and rent notifications, this one carries no data from a server message and is
   * posted at once.
   */
  @SuppressLint("RestrictedApi")
  public static void showNotificationChatsWithoutAnswer() {
    Log.d("TALRINIA-LOG", "showNotificationChatsWithoutAnswer");
    NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return;
    }

    // No extras are needed, because a tap only opens the chat list.
    Intent intent = new Intent(MyApplication.getAppContext(), ChatListActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Request code 0 is fixed because only one such notification exists; FLAG_UPDATE_CURRENT keeps
    // reusing that one PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getAppContext(), "Chat")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentText("⏳ Responde ahora y gana 💸 alquilando.")
      .setStyle(new NotificationCompat.BigTextStyle()
        .bigText("⏳ Responde ahora y gana 💸 alquilando."))
      .setAutoCancel(true)
      .setSound(soundUri);
    notificationBuilder.setContentTitle("💬 ¡Tienes mensajes sin leer!");
    notificationBuilder.setContentIntent(pendingIntent);
    // The launcher icon is decoded from resources synchronously, so no Glide load is needed before
    // posting.
    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.ic_launcher_round));

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // The channel id here is Mensajes sin leer while its visible name is Chat, so on Android 8
      // and later it is a channel separate from the one chat messages use, though both show the
      // name Chat; setChannelId overrides the Chat id the builder started with.
      String NOTIFICATION_CHANNEL_ID = "Mensajes sin leer";
      String CHAT_CHANNEL= "Chat";
      NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(notificationChannel);
      notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
    }

    // The fixed id 999 makes repeated calls replace the same notification rather than stack new
    // ones.
    notificationManager.notify(999, notificationBuilder.build());
  }

  /**
   * Opens RentProcessActivity with the rent id, as every rent notification below does; they differ
   * only in channel, title and text.
   */
  @SuppressLint("RestrictedApi")
  public static void showNotificationRequestRentReceived(NotificationRequestRent notification) {
    NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return;
    }

    // Se muestra el RentProcessActivity cuando se hace click sobre la notificación
    Intent intent = new Intent(MyApplication.getAppContext(), RentProcessActivity.class);
    // Only the rent id is passed as an extra.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("idRent", notification.getRentId());

    // The rent id as request code gives each rent its own PendingIntent, as the chat id does above.
    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), Integer.parseInt(String.valueOf(notification.getRentId())), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // The collapsed text and the expanded big text are the same sentence, naming the lesser user.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getAppContext(), "Solicitudes de alquiler")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentText("Habla con " + notification.getLesserUsername() + " y confirma los detalles.")
      .setStyle(new NotificationCompat.BigTextStyle()
        .bigText("Habla con " + notification.getLesserUsername() + " y confirma los detalles."))
      .setAutoCancel(true).setSound(soundUri);
    notificationBuilder.setContentTitle("Tienes una solicitud de alquiler 🙌");
    notificationBuilder.setContentIntent(pendingIntent);

    // As with chat messages, posting waits for the product image: success adds it as large icon,
    // failure posts without it.
    Glide.with(MyApplication.getAppContext())
      .asBitmap()
      .load(getImageToLoad(notification.getUrlImageProduct()))
      .into(new CustomTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap resource,
                                    @Nullable Transition<? super Bitmap> transition) {

          notificationBuilder.setLargeIcon(resource);

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Solicitudes de alquiler";
            String CHAT_CHANNEL= "Solicitudes de alquiler";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          // Every rent notification uses the rent id as notification id, so a later notification
          // about the same rent, such as accepted after received, replaces the earlier one even
          // though they use different channels.
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Solicitudes de alquiler";
            String CHAT_CHANNEL= "Solicitudes de alquiler";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }
      });
  }

  /**
   * Same flow as showNotificationRequestRentReceived, with channel Cancelación solicitud alquiler
   * and a text naming the lesser user and the product.
   */
  @SuppressLint("RestrictedApi")
  public static void showNotificationRequestRentCanceled(NotificationRequestRent notification) {
    NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return;
    }

    Intent intent = new Intent(MyApplication.getAppContext(), RentProcessActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("idRent", notification.getRentId());

    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), Integer.parseInt(String.valueOf(notification.getRentId())), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getAppContext(), "Cancelación solicitud alquiler")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentText(notification.getLesserUsername() + " ha cancelado la solicitud de alquiler de " + notification.getProductName())
      .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(notification.getLesserUsername() + " ha cancelado la solicitud de alquiler de " + notification.getProductName()))
      .setAutoCancel(true).setSound(soundUri);
    notificationBuilder.setContentTitle("Solicitud de alquiler cancelada");
    notificationBuilder.setContentIntent(pendingIntent);

    Glide.with(MyApplication.getAppContext())
      .asBitmap()
      .load(getImageToLoad(notification.getUrlImageProduct()))
      .into(new CustomTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap resource,
                                    @Nullable Transition<? super Bitmap> transition) {

          notificationBuilder.setLargeIcon(resource);

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Cancelación solicitud alquiler";
            String CHAT_CHANNEL= "Cancelación solicitud alquiler";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Cancelación solicitud alquiler";
            String CHAT_CHANNEL= "Cancelación solicitud alquiler";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }
      });
  }

  /**
   * Same flow as the other rent notifications, with channel Rechazo solicitud alquiler and a text
   * naming the owner and the product.
   */
  @SuppressLint("RestrictedApi")
  public static void showNotificationRequestRentRejected(NotificationRequestRent notification) {
    NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return;
    }

    Intent intent = new Intent(MyApplication.getAppContext(), RentProcessActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("idRent", notification.getRentId());

    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), Integer.parseInt(String.valueOf(notification.getRentId())), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getAppContext(), "Rechazo solicitud alquiler")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentText(notification.getOwnerUserName() + " ha rechazado la solicitud de alquiler del " + notification.getProductName())
      .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(notification.getOwnerUserName() + " ha rechazado la solicitud del alquiler de " + notification.getProductName()))
      .setAutoCancel(true)
      .setSound(soundUri);
    notificationBuilder.setContentTitle("Solicitud de alquiler rechazada");
    notificationBuilder.setContentIntent(pendingIntent);

    Glide.with(MyApplication.getAppContext())
      .asBitmap()
      .load(getImageToLoad(notification.getUrlImageProduct()))
      .into(new CustomTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap resource,
                                    @Nullable Transition<? super Bitmap> transition) {

          notificationBuilder.setLargeIcon(resource);

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Rechazo solicitud alquiler";
            String CHAT_CHANNEL= "Rechazo solicitud alquiler";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Rechazo solicitud alquiler";
            String CHAT_CHANNEL= "Rechazo solicitud alquiler";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }
      });
  }

  /**
   * Same flow as the other rent notifications, with channel Aceptación solicitud alquiler and a
   * text naming the owner.
   */
  @SuppressLint("RestrictedApi")
  public static void showNotificationRequestRentAccepted(NotificationRequestRent notification) {
    NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return;
    }

    Intent intent = new Intent(MyApplication.getAppContext(), RentProcessActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("idRent", notification.getRentId());

    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), Integer.parseInt(String.valueOf(notification.getRentId())), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getAppContext(), "Aceptación solicitud alquiler")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentText(notification.getOwnerUserName() + " ha aceptado tu solicitud ¡Corre! Habla con ella y confirma los detalles de la entrega.")
      .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(notification.getOwnerUserName() + " ha aceptado tu solicitud ¡Corre! Habla con ella y confirma los detalles de la entrega."))
      .setAutoCancel(true).setSound(soundUri);
    notificationBuilder.setContentTitle("Solicitud de alquiler aceptada 🙌");
    notificationBuilder.setContentIntent(pendingIntent);

    Glide.with(MyApplication.getAppContext())
      .asBitmap()
      .load(getImageToLoad(notification.getUrlImageProduct()))
      .into(new CustomTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap resource,
                                    @Nullable Transition<? super Bitmap> transition) {

          notificationBuilder.setLargeIcon(resource);

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Aceptación solicitud alquiler";
            String CHAT_CHANNEL= "Aceptación solicitud alquiler";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Aceptación solicitud alquiler";
            String CHAT_CHANNEL= "Aceptación solicitud alquiler";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }
      });
  }

  /**
   * Posted synchronously with no product image, so it appears without waiting for a download.
   */
  @SuppressLint("RestrictedApi")
  public static void showNotificationRentPaymentSucessfullLessee(NotificationRequestRent notification) {
    NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return;
    }

    Intent intent = new Intent(MyApplication.getAppContext(), RentProcessActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("idRent", notification.getRentId());

    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), Integer.parseInt(String.valueOf(notification.getRentId())), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getAppContext(), "Confirmación pago realizado")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentText("El pago se ha realizado correctamente")
      .setStyle(new NotificationCompat.BigTextStyle()
        .bigText("El pago se ha realizado correctamente"))
      .setAutoCancel(true)
      .setSound(soundUri);
    notificationBuilder.setContentTitle("Alquiler pagado 💸");
    notificationBuilder.setContentIntent(pendingIntent);

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

      // The channel id Confirmación pago realizado differs from its visible name Confirmación pago
      // de alquiler; only the id ties later notifications to this channel.
      String NOTIFICATION_CHANNEL_ID = "Confirmación pago realizado";
      String CHAT_CHANNEL= "Confirmación pago de alquiler";
      NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(notificationChannel);
      notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
    }

    Notification finalNotification = notificationBuilder.build();
    notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
  }

  /**
   * Same synchronous flow as the lessee payment notification, with channel Pagos de alquiler
   * recibidos; both use the rent id, so on a device that gets both for one rent the later one
   * replaces the earlier.
   */
  @SuppressLint("RestrictedApi")
  public static void showNotificationRentPaymentSucessfullOwner(NotificationRequestRent notification) {
    NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return;
    }

    Intent intent = new Intent(MyApplication.getAppContext(), RentProcessActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("idRent", notification.getRentId());

    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), Integer.parseInt(String.valueOf(notification.getRentId())), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getAppContext(), "Pagos de alquiler recibidos")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentText("Recibirás el pago en tu cuenta en los próximos 7-10 días")
      .setStyle(new NotificationCompat.BigTextStyle()
        .bigText("Recibirás el pago en tu cuenta en los próximos 7-10 días"))
      .setAutoCancel(true)
      .setSound(soundUri);
    notificationBuilder.setContentTitle("Alquiler pagado 💸");
    notificationBuilder.setContentIntent(pendingIntent);

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

      String NOTIFICATION_CHANNEL_ID = "Pagos de alquiler recibidos";
      String CHAT_CHANNEL= "Pagos de alquiler recibidos";
      NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(notificationChannel);
      notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
    }

    Notification finalNotification = notificationBuilder.build();
    notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
  }

  /**
   * Same Glide flow as the other rent notifications, with channel Alquiler en marcha and a text
   * naming the product.
   */
  @SuppressLint("RestrictedApi")
  public static void showNotificationRentDelivered(NotificationRequestRent notification) {
    NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager == null) {
      return;
    }

    Intent intent = new Intent(MyApplication.getAppContext(), RentProcessActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("idRent", notification.getRentId());

    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), Integer.parseInt(String.valueOf(notification.getRentId())), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getAppContext(), "Alquiler en marcha")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentText("Se ha iniciado el proceso del alquiler de " + notification.getProductName())
      .setStyle(new NotificationCompat.BigTextStyle()
        .bigText("Se ha iniciado el proceso del alquiler de " + notification.getProductName()))
      .setAutoCancel(true)
      .setSound(soundUri);
    notificationBuilder.setContentTitle("¡Alquiler en marcha! 👍");
    notificationBuilder.setContentIntent(pendingIntent);

    Glide.with(MyApplication.getAppContext())
      .asBitmap()
      .load(getImageToLoad(notification.getUrlImageProduct()))
      .into(new CustomTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap resource,
                                    @Nullable Transition<? super Bitmap> transition) {

          notificationBuilder.setLargeIcon(resource);

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Alquiler en marcha";
            String CHAT_CHANNEL= "Alquiler en marcha";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
          Log.d("TALRINIA-LOG","Se ha producido un error al cargar la imagen de la notificacion");
          FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al cargar la imagen de la notificacion"));

          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "Alquiler en marcha";
            String CHAT_CHANNEL= "Alquiler en marcha";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHAT_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
          }

          final Notification finalNotification = notificationBuilder.build();
          notificationManager.notify(Integer.parseInt(String.valueOf(notification.getRentId())), finalNotification);
        }
      });
  }

  // Convertir dp en px
  public static int dpToPx(Context context, int dp) {

    // applyDimension multiplies dp by the display density and the int cast truncates: at density
    // 2.625, 16 dp gives 42.0 → 42 and 10 dp gives 26.25 → 26.
    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      dp,context.getResources().getDisplayMetrics());

    return px;
  }

  // Convertir sp en pixeles
  public static int spToPx(Context context, float sp) {

      // Scales by the density used for fonts, which follows the user's font size setting, then
      // truncates: at scaled density 3.0, 14 sp gives 42 px.
      return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
  }

  // Para convertir px a sp
  public static float pxToSp(float px,Context context) {

      // Reverses spToPx without truncating: at scaled density 3.0, 42 px gives 14.0 sp; a px value
      // that spToPx truncated can come back slightly under the original sp.
      return px / context.getResources().getDisplayMetrics().scaledDensity;
  }

  // Para mostrar un Double con formato
  public static String formatDouble(Double number) {

      DecimalFormat formatter = new DecimalFormat();
      // Spanish symbols make the decimal separator a comma whatever the device locale. With
      // minimum integer digits 1 and exactly two fraction digits, 12.5 → 12,50, 0.5 → 0,50, and
      // 0.256 → 0,26 under DecimalFormat's default half-even rounding.
      formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("es", "ES")));
      formatter.setMinimumIntegerDigits(1);
      formatter.setMaximumFractionDigits(2);
      formatter.setMinimumFractionDigits(2);

      return formatter.format(number);
  }

  // Para validar emails
  public static boolean isEmailValid(CharSequence email) {

      // matches() requires the whole sequence to fit the platform email pattern, so leading or
      // trailing spaces make it fail.
      return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  public static String removeAccents(String str) {
    if (str == null) {
      return null;
    }

    // NFD splits each accented letter into its base letter plus combining marks, and the regex
    // then deletes the marks: canción → cancion, ñ → n, ü → u. Letters with no decomposition, such
    // as ß or ø, stay as they are.
    String strNormalize = Normalizer.normalize(str, Normalizer.Form.NFD);
    String strAcentoReplace = strNormalize.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

    return strAcentoReplace;
  }

  public static boolean permisoCamera (Context context) {
    // Only checks the current grant state; it never asks the user for the permission.
    return ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean permisoUbicacion(Context context) {
    // Checks fine location only, so a user who granted only approximate location gets false.
    return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean permisoNotification(Context context) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33; on earlier versions posting
    // needs no grant, so true is returned.
    if (Build.VERSION.SDK_INT >= 33) {
      return ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    } else {
      return true;
    }
  }

  public static String formatDateToddMMyyyyConSlapsFromCalendar(Calendar calendar) {
    // Formats in the device default time zone, not the Calendar's own zone, since only the instant
    // from getTime() reaches the formatter.
    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    String date = sdf.format(calendar.getTime());
    return date;
  }

  public static String formatCalendarToStringDateToSendWS(Calendar calendar) {
    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    // The calendar is formatted in UTC, so the ".0000Z" appended as fixed text is true.
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Seconds precision only: the milliseconds are dropped and four zero digits are appended, so a
    // local time of 11:29:32.845 at UTC+1 is sent as ...T10:29:32.0000Z.
    String date = sdf.format(calendar.getTime())+".0000Z";
    return date;
  }

  public static String getFechaLocal() {
    Calendar calendario = Calendar.getInstance();
    // Today in the device time zone as day-month-year with dashes, unlike
    // formatDateToddMMyyyyConSlapsFromCalendar, which uses slashes.
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    String fechaLocal = sdf.format(calendario.getTime());
    return fechaLocal;
  }

  public static String getFechaLocalyyyyMMdd() {
    Calendar calendario = Calendar.getInstance();
    // Produces the yyyyMMdd form kept by the lasTime preferences; since digits run from year to
    // day, two such strings compare chronologically as plain strings.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    String fechaLocal = sdf.format(calendario.getTime());
    return fechaLocal;
  }

  public static String getHoraLocal() {
    Calendar calendario = Calendar.getInstance();
    // 24-hour clock in the device time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    String horaLocal = sdf.format(calendario.getTime());
    return horaLocal;
  }

  // Método para obtener los milisegundos del reloj global del sistema actual (UTC)
  public static long getTimeInMillisecondsUTC (){
    // Calendar millis count from the epoch in UTC whatever the device time zone, so this equals
    // System.currentTimeMillis().
    long millisecondsUTC = Calendar.getInstance().getTimeInMillis();
    return millisecondsUTC;
  }

  // Dame fecha
  public static String getCurrentDateFormattedZonedDateTime() {
    DateFormat dif = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    // The 'Z' in the pattern is literal text and is only true because the formatter is set to UTC;
    // the output has seconds precision and no fraction, unlike formatCalendarToStringDateToSendWS.
    dif.setTimeZone(TimeZone.getTimeZone("UTC"));
    String formattedDate = dif.format(new java.util.Date());
    return formattedDate;
  }

  // Mostrar una fecha en formato ZonedDate formateada a datetime
  // Ejemplo -> 2020-11-30T00:00:00+01:00, se convertira a -> 30 nov 2020
  public static String formatDateFromStringDateWS(String stringDate){
    // Quitamos el desfase horario
    String stringDateToParse = stringDate.substring(0,19);
    // The input must have at least 19 characters, or substring throws
    // StringIndexOutOfBoundsException. The offset cut away is not applied, and the parse runs in
    // the device zone, so the display keeps the server's wall-clock day; the month abbreviation
    // comes from the Spanish locale.
    DateFormat formatoWS= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",new Locale("es","ES"));
    DateFormat formatoMuro=new SimpleDateFormat("dd MMM yyyy",new Locale("es","ES"));
    Date date = new Date();
    try{
      date=formatoWS.parse(stringDateToParse);

    }catch(ParseException e){
      // An unparseable date gives an empty string rather than an exception.
      return "";

    }
    String dateFormat=formatoMuro.format(date);
    return dateFormat;
  }

  // Mostrar una fecha en formato ZonedDate formateada a datetime
  // Ejemplo -> 2018-09-11T00:00:00.000-03:00, se convertira a -> 11 de septiembre de 2018
  public static String formatDateFromStringDateWS2(String stringDate){
    // A null date gives an empty string; a non-null one shorter than 10 characters makes substring
    // throw.
    if(stringDate==null){
      return "";
    }else{
      // Quitamos los últimos 10 caracteres (hora y desfase horario)
      String stringDateToParse = stringDate.substring(0,stringDate.length()-10);
      // Cutting 10 characters fits both server forms: a 29-character value with milliseconds and
      // offset keeps 19 characters, and a 20-character value ending in Z keeps exactly its
      // 10-character date. Only the leading yyyy-MM-dd is read, because DateFormat.parse(String)
      // stops where the pattern ends and ignores the rest.
      DateFormat formatoWS= new SimpleDateFormat("yyyy-MM-dd",new Locale("es","ES"));
      DateFormat formatoMuro=new SimpleDateFormat("dd 'de' MMMM 'de' yyyy",new Locale("es","ES"));
      Date date = new Date();
      try{
        date=formatoWS.parse(stringDateToParse);
      }catch(ParseException e){
        return "";

      }
      String dateFormat=formatoMuro.format(date);
      return dateFormat;
    }

  }

  /**
   * Same cutting and parsing as formatDateFromStringDateWS2, but the output is numeric dd/MM/yyyy;
   * null gives an empty string and input shorter than 10 characters throws.
   */
  public static String formatDateFromStringDateWS3(String stringDate){
    if(stringDate==null){
      return "";
    }else{
      // Quitamos los últimos 10 caracteres (hora y desfase horario)
      String stringDateToParse = stringDate.substring(0,stringDate.length()-10);
      DateFormat formatoWS= new SimpleDateFormat("yyyy-MM-dd",new Locale("es","ES"));
      DateFormat formatoMuro=new SimpleDateFormat("dd/MM/yyyy",new Locale("es","ES"));
      Date date = new Date();
      try{
        date=formatoWS.parse(stringDateToParse);
      }catch(ParseException e){
        return "";

      }
      String dateFormat=formatoMuro.format(date);
      return dateFormat;
    }

  }

  // Convertir una fecha en formato ZonedDate a Date (interpretada en GMT)
  // Ejemplo -> 2018-09-11T00:00:00.000-03:00 o 2020-10-27T10:29:32Z
  @SuppressLint("SimpleDateFormat")
  public static Date convertZonedDateTimeWSToDate(String zonedDateTime) {
    // Only the part matching the pattern is read, and any fraction, offset or Z after it is
    // ignored, so the wall-clock time is taken as GMT: a value of 00:00 with offset -03:00 becomes
    // 00:00 GMT, not 03:00 GMT.
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("es","ES"));
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    try {
      return format.parse(zonedDateTime);
    } catch (Exception ex) {
      // Any failure, including a null or malformed string, gives null, so callers have to check
      // the result.
      return null;
    }
  }

  // Convertir una fecha con formato yyyyMMdd a Date
  public static Date getDateFromStringYYYYMMDD(String stringDate) throws ParseException {
    // Throws ParseException instead of returning null; Locale's constructor lowercases the
    // language and uppercases the country, so this is the same es_ES locale used elsewhere.
    return new SimpleDateFormat("yyyyMMdd", new Locale("ES", "es")).parse(stringDate);
  }

  /**
   * A non-null date wins over the seconds argument; when fecha is null, segundos must be non-null,
   * since it is unboxed in the comparison below.
   */
  public static String getSinceString(Date fecha, Long segundos) {
    // Si me pasan fecha, se calculan los segundos transcurridos desde ella
    if (fecha != null) {
      // A date in the future gives a negative count, which falls into the under-60-seconds case.
      Date dateActual = new Date();
      long dif = dateActual.getTime() - fecha.getTime();
      segundos = dif / 1000;
    }
    if (segundos < 60) {
      return "Hace un instante";
    } else {
      // Each level divides as integers and truncates: 5400 s → 90 min → 1 h gives Hace 1 hora,
      // 7200 s → 2 h gives Hace 2 horas, and 90000 s → 25 h → 1 day gives Ayer.
      long div = segundos / 60;
      if (div == 1) {
        return "Hace 1 minuto";
      } else {
        if (div < 60) {
          return "Hace " + div + " minutos";
        } else {
          long div2 = div / 60;
          if (div2 == 1) {
            return "Hace 1 hora";
          } else {
            if (div2 < 24) {
              return "Hace " + div2 + " horas";
            } else {
              long div3 = div2 / 24;
              if (div3 == 1) {
                return "Ayer";
              } else {
                if (div3 < 30) {
                  return "Hace " + div3 + " días";
                } else {
                  // Months count as 30 days and years as 12 such months, 360 days: 65 days → 2
                  // meses, and 400 days → 13 months → Hace 1 año.
                  long div4 = div3 / 30;
                  if (div4 == 1) {
                    return "Hace 1 mes";
                  } else {
                    if (div4 < 12) {
                      return "Hace " + div4 + " meses";
                    } else {
                      long div5 = div4 / 12;
                      if (div5 == 1) {
                        return "Hace 1 año";
                      } else {
                        return "Hace " + div5 + " años";
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  // Sacar un texto en base al tiempo que tardo en contestar el usuario
  public static String getTextTimeResponseUser(Long averageResponseTime) {

    // The value is in minutes, with 60 for one hour, and each bound is inclusive, so exactly 60
    // still reads as under one hour; a null argument throws when unboxed.
    if (averageResponseTime <= 60) {
      return "Responde en menos de 1 hora";
    } else if (averageResponseTime <= 2880) {
      // 60' x 24h x 2d = 2880' (2D)
      return "Responde en menos de 1 día";
    } else if (averageResponseTime <= 4320) {
      // 4320 minutes is three days, 60 x 24 x 3: 3000 minutes lands here, and 4321 or more reads
      // as over three days.
      return "Responde en menos de 3 días";
    } else {
      return "Responde en más de 3 días";
    }
  }

  // Recupera la geolocalización con el fusedLocationProviderClient y la guarda en Constantes.location
  // Recupera la direccion con el Geocoder y la asigna a Constantes.address
  // Si no hay ubicación o permisos, se devuelve la última geolocalización conocida (getLastKnownUserLocation)
  public static void getGeolocation(Activity activity, IcallBackLocation icallBackLocationFromCallBack) {
    Log.d("TALRINIA-LOG","Actualizar geolocalizacion");
    // Without fine location permission the device is not queried at all, and the caller gets the
    // cached fix, or null.
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
      // getLastLocation returns the provider's cached fix without requesting a new one and may
      // give null; tying the listener to the activity runs it on the main thread and drops it if
      // the activity stops first.
      fusedLocationProviderClient.getLastLocation().addOnSuccessListener(activity, location -> {
        if (location != null) {

          Log.d("TALRINIA-LOG","Latitud y longitud recuperada ->" + location.getLatitude() + "," + location.getLongitude());

          // Actualizamos las constantes de geolocalización con los datos recientes
          Constantes.location = location;

          // Invocación de onCallBackLocation
          if (icallBackLocationFromCallBack != null) {
            // The callback runs before the address lookup, so it gets the location even when
            // geocoding fails, and Constantes.location is already updated by then.
            icallBackLocationFromCallBack.callback(location);
          }

          // Actualizamos la dirección
          try {
            Geocoder geocoder = new Geocoder(MyApplication.getAppContext());
            // At most one result is requested; an empty list makes get(0) throw, which lands in
            // the catch below and leaves Constantes.address as it was.
            Address addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),1).get(0);

            if (addresses != null) {
              // The platform Address is wrapped in the app's own Address model before being
              // stored.
              Constantes.address = new talrinia.talrinia.com.talrinia.modelo.server.Address(addresses);
              Log.d("TALRINIA-LOG", "Direccion recuperada");
            }else {
              Log.d("TALRINIA-LOG","Direccion no recuperada");
            }
          } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
          }
        } else {
          Log.d("TALRINIA-LOG","Latitud y longitud no recuperada.");
          // Invocación de onCallBackLocation con la última geolocalización conocida
          if (icallBackLocationFromCallBack != null) {
            // A null fix falls back to the cached location, which is itself null once it is older
            // than 30 minutes.
            icallBackLocationFromCallBack.callback(getLastKnownUserLocation());
          }
        }
      });
    } else {
      if (icallBackLocationFromCallBack != null) {
        icallBackLocationFromCallBack.callback(getLastKnownUserLocation());
      }
      Log.d("TALRINIA-LOG","Latitud y longitud no recuperada. El usuario no tiene permisos activados");
    }
  }

  // Recupera la última geolocalización guardada en Constantes si tiene menos de 30 minutos
  // En otro caso devuelve null
  public static Location getLastKnownUserLocation() {
    Location location = null;

    // Location.getTime() is epoch milliseconds in UTC, like getTimeInMillisecondsUTC, and 1800000
    // ms is 30 minutes: a fix taken 31 minutes ago fails the test and null is returned.
    if (Constantes.location != null && Constantes.location.getTime() > getTimeInMillisecondsUTC()-1800000) {
      Log.d("TALRINIA-LOG","Latitud y longitud recuperada de constantes.");
      location = Constantes.location;
    } else {
      Log.d("TALRINIA-LOG","Latitud y longitud recuperada del perfil de usuario.");
    }

    return location;
  }

  public static talrinia.talrinia.com.talrinia.modelo.server.Address getLastKnownUserAddress(){
    // Returns whatever getGeolocation last stored, with no age check, unlike
    // getLastKnownUserLocation.
    return Constantes.address;
  }

  public static float getZoomLevel(Circle circle) {
    // A null circle keeps the default zoom 15.
    float zoomLevel = 15.0f;
    if (circle != null) {
      double radius = circle.getRadius();
      double scale = radius / 500;
      // Zoom 16 fits a 500 m radius, and subtracting log2(radius/500) zooms out one level per
      // doubling: 1000 m → 15, 2000 m → 14, 250 m → 17.
      zoomLevel =(float) (16 - Math.log(scale) / Math.log(2));
    }
    return zoomLevel;
  }

  // Obtener los nombres separados con , de una lista de tipo FieldDatum
  public static String getDataNamesListFieldDatum(List<? extends FieldDatum> fields) {
    String separator = ", ";
    StringBuilder namesFieldDatumFormated= new StringBuilder("");

    // An empty list gives null rather than an empty string.
    if (fields.size() == 0) {
      return null;
    }
    for (FieldDatum fieldDatum: fields) {
      namesFieldDatumFormated.append(fieldDatum.getName()).append(separator);
    }
    // Every name is followed by the separator, and the last two characters are cut: names a and b
    // build "a, b, " and return "a, b".
    return namesFieldDatumFormated.substring(0, namesFieldDatumFormated.length() - separator.length());
  }

  // Obtener el objeto fieldDatum elegido por el usuario de un Array
  public static FieldDatum getSelectedFieldDatum(List<FieldDatum> fieldData, Field field) {
    FieldDatum fieldDatumList = null;
    // Returns the first datum whose field id equals the field's id, or null when none does; any
    // later match is ignored.
    for (FieldDatum fieldDatum: fieldData) {
      if (fieldDatum.getFieldId() == field.getId()) {
        fieldDatumList = fieldDatum;
        break;
      }
    }
    return fieldDatumList;
  }

  // Obtener lista de objetos fieldDatum elegido por el usuario de un Array en base a su relación padre-hijo
  public static ArrayList<FieldDatum> getSelectedFieldsDatumByField(List<FieldDatum> fieldData, Field field) {
    ArrayList<FieldDatum> fieldDatumList = new ArrayList<>();
    for (FieldDatum fieldDatum: fieldData) {
      // Keeps every match in input order, for fields that allow several values; an empty list
      // means nothing was chosen.
      if (fieldDatum.getFieldId() == field.getId()) {
        fieldDatumList.add(fieldDatum);
      }
    }
    return fieldDatumList;
  }

  // Obtener los nombres separados con , de una lista de tipo FieldDatum en base a su padre
  public static String getNamesSelectedFieldsDatumByField(List<FieldDatum> fieldData, Field field) {
    String separator = ", ";
    String namesFieldDatumFormated = "";
    // Same joining as getDataNamesListFieldDatum, but limited to the data of one field; no match
    // gives null.
    ArrayList<FieldDatum> fieldDataArrayFieldDatum = Utilities.getSelectedFieldsDatumByField(fieldData, field);

    if (fieldDataArrayFieldDatum.size() == 0) {
      namesFieldDatumFormated = null;
    } else {
      for (FieldDatum fieldDatum: fieldDataArrayFieldDatum) {
        namesFieldDatumFormated += fieldDatum.getName() + separator;
      }

      namesFieldDatumFormated = namesFieldDatumFormated.substring(0, namesFieldDatumFormated.length() - separator.length());
    }

    return namesFieldDatumFormated;
  }

  // Obtener fieldsDatum que no corresponden a ningún field de la categoria
  public static ArrayList<FieldDatum> getListFieldsDatumsThatNotCorrespondToCategory(List<FieldDatum> listFieldsDatumProduct, Category categoryMyCategory) {
    // A datum is kept only when no field of the category has its field id; the result keeps input
    // order, and an empty input gives an empty list.
    boolean existe;
    ArrayList<FieldDatum> listFieldsDatumsNotCorrespondToCategory = new ArrayList<>();

    for (FieldDatum fieldDatumProduct: listFieldsDatumProduct) {
      existe = false;

      for (Field fieldsForField: categoryMyCategory.getFields()) {
        if (fieldsForField.getId() == fieldDatumProduct.getFieldId()) {
          existe = true;
        }
      }

      if (!existe) {
        listFieldsDatumsNotCorrespondToCategory.add(fieldDatumProduct);
      }
    }

    return listFieldsDatumsNotCorrespondToCategory;
  }

  // Obtener los grados de rotación de una imagen que ha sido sacada con la camara. (Sino, no devolvería la misma disposición de la fotografía apareciendo la imagen de lado o de otra forma)
  public static int getCameraPhotoOrientation(Uri pUri) {
    int rotate = 0;

    try {
      ContentResolver ctn = MyApplication.getAppContext().getContentResolver();
      int orientation;
      // try-with-resources closes the stream once the orientation tag is read; a photo without the
      // tag reads as ORIENTATION_NORMAL.
      try (InputStream in = ctn.openInputStream(pUri)) {
        ExifInterface exif = new ExifInterface(in);
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL);
      }

      // Only the three pure rotations map to degrees; mirrored or transposed orientations and
      // undefined values leave rotate at 0, and an IOException also returns 0.
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotate = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotate = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270 :
          rotate = 270;
          break;
        case ExifInterface.ORIENTATION_NORMAL:
          rotate = 0;
          break;
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

    return  rotate;
  }

  public static int getCameraPhotoOrientation(String path) {
    int rotate = 0;

    try {
      // Same mapping as the Uri overload, but ExifInterface reads the file at a filesystem path
      // directly.
      ExifInterface exif = new ExifInterface(path);
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotate = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotate = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270 :
          rotate = 270;
          break;
        case ExifInterface.ORIENTATION_NORMAL:
          rotate = 0;
          break;
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

    return  rotate;
  }

  // Rota el bitmap en caso de que sea necesario
  public static Bitmap rotateIfNecesary(Bitmap bitmap, String pathLocal) {
    // The angle comes from the EXIF data of the file at pathLocal, not from the bitmap, so both
    // must be the same photo.
    int angle = Utilities.getCameraPhotoOrientation(pathLocal);

    // Rotar imagen
    Matrix matrix = new Matrix();

    if (angle != 0) {
      matrix.preRotate(angle);
    }

    // The matrix is applied to the whole bitmap with filtering; a 90 or 270 degree turn swaps
    // width and height, so a 4000x3000 photo comes back 3000x4000, while angle 0 leaves an
    // identity matrix and the layout as it was.
    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    return bitmap;
  }

  // Rota el bitmap en caso de que sea necesario
  public static Bitmap rotateIfNecesary(Bitmap bitmap, Uri imageUri) {
    // Same as the path overload, with the angle read through the content resolver.
    int angle = Utilities.getCameraPhotoOrientation(imageUri);

    // Rotar imagen
    Matrix matrix = new Matrix();

    if (angle != 0) {
      matrix.preRotate(angle);
    }

    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    return bitmap;
  }

  // Obtener la ruta real local (en el dispositivo) de la imagen
  public static String getRealPathFromURI(Context context, Uri contentUri) {
    String result = null;
    if (contentUri != null) {
      // For content URIs the media store's DATA column holds the file path.
      if ("content".equalsIgnoreCase(contentUri.getScheme())) {
        try (Cursor cursor = context.getContentResolver().query(
          contentUri,
          new String[] { MediaStore.Images.ImageColumns.DATA },
          null,
          null,
          null
        )) {
          // A null or empty cursor leaves result null, with no fallback copy.
          if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(column_index);
          }
        } catch (IllegalArgumentException e) {
          // Si no se puede leer la ruta, se copia el contenido a un fichero temporal
          result = Utilities.getFilePathFromURI(context, contentUri);
        }
      } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
        // file URIs already carry the path; any other scheme, or a null URI, gives null.
        result = contentUri.getPath();
      }
    }
    return result;
  }

  // Copia el contenido de la uri a un fichero temporal y devuelve su ruta
  public static String getFilePathFromURI(Context context,Uri contentUri) {
    // The file name never changes and lives in the app's private files directory, so each call
    // overwrites the previous copy, and a caller must finish with one file before copying the
    // next.
    File file = new File(context.getFilesDir(), "temp_image.jpg");

    try (InputStream inputStream = context.getContentResolver().openInputStream(contentUri);
         OutputStream outputStream = new FileOutputStream(file)) {

      // Copies in 4 KB chunks until read returns -1 at the end of the stream.
      byte[] buffer = new byte[4 * 1024];
      int bytesRead;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
      outputStream.flush();

    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }

    // The path is returned only when copying succeeds. A failed copy gives null.
    return file.getAbsolutePath();
  }

  public static Bitmap getBitmapFromUri(Context context, Uri uri) throws Exception {
    InputStream inputStream = context.getContentResolver().openInputStream(uri);
    // decodeStream returns null when the data is not a decodable image, so an open stream can
    // still give a null bitmap.
    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
    if (inputStream != null) {
      inputStream.close();
    }
    return bitmap;
  }

  public static Bitmap base64ToBitmap(String base64Str) throws IllegalArgumentException  {
    // Flag 0 is Base64.DEFAULT; malformed input makes decode throw IllegalArgumentException, and
    // bytes that are not an image make decodeByteArray return null.
    byte[] decodedBytes = Base64.decode(base64Str, 0);
    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    return bitmap;
  }

  public static void mostrarEnLogKeyHashForFacebookLogin(Context context) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

      for (Signature signature : info.signatures) {
        // The name SHA selects SHA-1; for each signing certificate the digest is Base64-encoded
        // and logged, one line per signature.
        MessageDigest messageDigest = MessageDigest.getInstance("SHA");
        messageDigest.update(signature.toByteArray());
        Log.e("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
      }

    } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
      Log.e("info", "error al recuperar el keyhash");
    }
  }

  public static void logLargeText(String text) {
    // Splits the text into 1000-character chunks, one log line each.
    final int maxLogSize = 1000;
    // With 2500 characters, i runs 0 to 2 and logs [0,1000), [1000,2000) and [2000,2500), the last
    // end clamped to the length.
    for (int i = 0; i <= text.length() / maxLogSize; i++) {
      int start = i * maxLogSize;
      int end = (i + 1) * maxLogSize;
      end = end > text.length() ? text.length() : end;
      Log.v("TALRINIA-LOG", text.substring(start, end));
    }
  }

  public static String getIPAddress(boolean useIPv4) {
    try {
      // Returns the first non-loopback address of the requested family in the order the system
      // lists interfaces, so a device on several networks can return any of them; no match, or any
      // exception, gives an empty string.
      List < NetworkInterface > interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface intf: interfaces) {
        List < InetAddress > addrs = Collections.list(intf.getInetAddresses());
        for (InetAddress addr: addrs) {
          if (!addr.isLoopbackAddress()) {
            String sAddr = addr.getHostAddress();
            // IPv6 text always contains a colon and IPv4 text never does, which is the whole
            // family test.
            boolean isIPv4 = sAddr.indexOf(':') < 0;

            if (useIPv4) {
              if (isIPv4)
                return sAddr;
            } else {
              if (!isIPv4) {
                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                // fe80::1%wlan0 becomes FE80::1: the zone is cut and the hex digits are
                // uppercased.
                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
              }
            }
          }
        }
      }
    } catch (Exception ex) {
    } // for now eat exceptions

    return "";
  }

  // Método para serializar un objeto a un array de bytes
  public static byte[] serialize(Object obj) throws IOException {
    // Uses standard Java serialization, so obj and every object it references must implement
    // Serializable, or writeObject throws NotSerializableException.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ObjectOutputStream os = new ObjectOutputStream(out);
    os.writeObject(obj);
    return out.toByteArray();
  }

  // Para añadir el server a la imagen que venga por parámetro si no la tiene
  public static String getImageToLoad(String image) {
    // Null and empty both give null, which Glide reports through onLoadFailed in the notification
    // methods.
    if (image == null || image.isEmpty()){
      return null;
    }else if (image.startsWith("http")){
      return image;
    }else{
      // Anything else is a relative path appended straight to the url_php string resource with no
      // separator added, so img/a.jpg becomes the resource value followed by img/a.jpg.
      return MyApplication.getAppContext().getString(R.string.url_php) + image;
    }
  }

}
