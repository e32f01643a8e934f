/*
 * Lets the user get one photo, either taken with an in-app camera preview or picked from the
 * system gallery, then crop it and hand the saved JPEG's path back to the calling activity.
 * onCreate reads the typePhoto, typeClose and numPhoto extras and wires every listener through
 * events(). It then either asks for the camera permission or goes straight to initAll, which sizes
 * the preview and shows the camera tab. Each tab owns a CropperView, and tab switches set the
 * single toolbar Select button from whether the visible tab's cropper reports CropState.SUCCESS.
 * Select crops asynchronously, AsyncTaskSelectPhoto writes the bitmap off the UI thread, and
 * backToActivityWithResult sets the result and closes the screen.
 */
package talrinia.talrinia.com.talrinia.ui.comun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.PhotoSize;
import talrinia.talrinia.com.talrinia.modelo.enumeration.PhotoType;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.util.Constantes;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.cropperview.CropState;
import talrinia.talrinia.com.talrinia.util.cropperview.CropperCallback;
import talrinia.talrinia.com.talrinia.util.cropperview.CropperView;

/**
 * The lint suppression covers the hard-coded permission message passed to setText in
 * showCameraPicker.
 */
@SuppressLint("SetTextI18n")
public class SelectPhotoActivity extends BaseActivity {

    //VISTAS
    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarSelect;

    public TextView textViewTextGalery;
    public TextView textViewTextCamera;

    public LinearLayout linearLayoutGallery;
    public FrameLayout frameLayoutGallery;
    public CropperView cropperViewGallery;
    public ImageView imageViewGalleryCircleOverlay;
    public ImageView imageViewOpenGallery;

    public LinearLayout linearLayoutCamera;
    public FrameLayout frameLayoutCamera;
    public CameraView cameraView;
    public CropperView cropperViewCamera;
    public ImageView imageViewCameraCircleOverlay;
    public ImageView imageViewCameraChangeFrontBack;
    public ImageView imageViewCameraDoPhoto;
    public ImageView imageViewCameraFlash;

    public LinearLayout linearLayoutPermissionNotAccepted;
    public TextView textViewPermissionMessage;

    //PARAMETROS
    public PhotoType typePhoto;
    /**
     * Passed to finishActivityWithBackTypeEntry whenever the screen closes, and falls back to
     * TypeEntry.NONE when the extra is missing.
     */
    public TypeEntry typeClose;
    /**
     * Not used to choose the photo; it is only copied into the OK result next to the file path,
     * and defaults to 0.
     */
    public int numPhoto;

    //LANZADORES
    public ActivityResultLauncher<Intent> activityResultLauncherGalery;

    /**
     * Created on the first shutter press and released in onDestroy, so it stays null if no photo
     * is ever taken.
     */
    private MediaActionSound mediaActionSound;

    /**
     * Back behaves like the toolbar back arrow: the caller gets RESULT_CANCELED with no file.
     */
    @Override
    public void onBackPressed() {
        backToActivityWithResult(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarSelect = findViewById(R.id.imageView_ToolbarSelect);
        textViewTextGalery = findViewById(R.id.textView_TextGalery);
        textViewTextCamera = findViewById(R.id.textView_TextCamera);
        linearLayoutGallery = findViewById(R.id.linearLayout_Gallery);
        frameLayoutGallery = findViewById(R.id.frameLayout_Gallery);
        cropperViewGallery = findViewById(R.id.cropperView_Gallery);
        imageViewGalleryCircleOverlay = findViewById(R.id.imageView_GalleryCircleOverlay);
        imageViewOpenGallery = findViewById(R.id.imageView_OpenGallery);
        linearLayoutCamera = findViewById(R.id.linearLayout_Camera);
        frameLayoutCamera = findViewById(R.id.frameLayout_Camera);
        cameraView = findViewById(R.id.cameraView);
        cropperViewCamera = findViewById(R.id.cropperView_Camera);
        imageViewCameraCircleOverlay = findViewById(R.id.imageView_CameraCircleOverlay);
        imageViewCameraChangeFrontBack = findViewById(R.id.imageView_CameraChangeFrontBack);
        imageViewCameraDoPhoto = findViewById(R.id.imageView_CameraDoPhoto);
        imageViewCameraFlash = findViewById(R.id.imageView_CameraFlash);
        linearLayoutPermissionNotAccepted = findViewById(R.id.linearLayout_PermissionNotAccepted);
        textViewPermissionMessage = findViewById(R.id.textView_PermissionMessage);

        //INICIAMOS LA VISIBILIDAD
        linearLayoutCamera.setVisibility(View.GONE);
        linearLayoutGallery.setVisibility(View.GONE);
        linearLayoutPermissionNotAccepted.setVisibility(View.GONE);
        // The Select button starts hidden because neither cropper holds an image yet; later code
        // shows it per tab.
        imageViewToolbarSelect.setVisibility(View.GONE);

        //CONFIGURAR LA CAMARA
        cameraView.setAudio(Audio.OFF);

        //PARAMETROS RECIBIDOS
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Each missing key falls back to its own default, so an intent carrying only numPhoto
            // still gets SQUARE_RECTANGLE and NONE.
            typePhoto = b.containsKey("typePhoto") ? (PhotoType) b.getSerializable("typePhoto") : PhotoType.SQUARE_RECTANGLE;
            typeClose = b.containsKey("typeClose") ? (TypeEntry) b.getSerializable("typeClose") : TypeEntry.NONE;
            numPhoto = b.containsKey("numPhoto") ? b.getInt("numPhoto") : 0;
        }

        //CARGAR LOS EVENTOS
        events();

        //COLOR DE LA BARRA DE ESTADO
        ponerStatusBarColorClaro(R.color.blanco_fcfcfc);

        // Only the camera permission is checked; request code 1 is the one
        // onRequestPermissionsResult handles.
        ArrayList<String> listPermissionNotAccepted = new ArrayList<>();
        if (!Utilities.permisoCamera(getActivity()))
            listPermissionNotAccepted.add("CÁMARA");
        if (!listPermissionNotAccepted.isEmpty()) {
            pedirPermisosAplicacion(listPermissionNotAccepted, 1);
        } else {
            // initAll runs here only when the permission is already granted; otherwise the
            // permission callback does the same work.
            initAll();
        }
    }

    /**
     * initCamera must run first, because it opens the camera and sizes the preview before
     * showCameraPicker makes the camera panel visible.
     */
    public final void initAll() {
        initCamera();
        showCameraPicker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 1 the camera is initialised only if the permission was granted, but
        // showCameraPicker always runs, so a denial ends on the permission message panel rather
        // than an empty screen. Other codes are ignored.
        switch (requestCode) {
            case 1:
                if (Utilities.permisoCamera(getActivity())) initCamera();
                showCameraPicker();
                break;
            default:
                break;
        }
    }

    /**
     * Registers the click listeners, the gallery result launcher and the camera listener. It is
     * called from onCreate, which also meets the rule that registerForActivityResult be called
     * before the activity reaches the started state.
     */
    public final void events() {
        imageViewToolbarBack.setOnClickListener(view -> backToActivityWithResult(null));

        // Crops from whichever tab is showing, judged by whether the camera panel is visible. The
        // shared callback gets the result, so both tabs end in the same save path.
        imageViewToolbarSelect.setOnClickListener(view -> {
            CropperCallback callback = new CropperCallback() {
                @Override
                public void onCropped(Bitmap cropped) {
                    // A null crop is reported as an error instead of starting the save task.
                    if (cropped != null) {
                        // The task holds only a weak reference to this activity, so it does not
                        // keep a closed screen alive while it writes the file.
                        AsyncTaskSelectPhoto asyncTaskSelectPhoto = new AsyncTaskSelectPhoto((SelectPhotoActivity) getActivity());
                        asyncTaskSelectPhoto.execute(cropped);
                    } else {
                        mostrarMensaje("Error", "Realice o seleccione una fotografía.");
                    }
                }
            };

            if (linearLayoutCamera.getVisibility() == View.VISIBLE) {
                // Cropping is attempted only once the cropper reports SUCCESS, that is, once it
                // holds an image to crop.
                if (cropperViewCamera.getCropInfo().getState() == CropState.SUCCESS) {
                    cropperViewCamera.getCroppedBitmapAsync(callback);
                } else {
                    mostrarMensaje("Información", "Debe realizar una fotografía.");
                }
            } else {
                if (cropperViewGallery.getCropInfo().getState() == CropState.SUCCESS) {
                    cropperViewGallery.getCroppedBitmapAsync(callback);
                } else {
                    mostrarMensaje("Error", "Debe seleccionar una fotografía.");
                }
            }
        });

        textViewTextGalery.setOnClickListener(view -> showGaleryPicker());
        textViewTextCamera.setOnClickListener(view -> showCameraPicker());

        // Lets the user pick again from inside the gallery panel without switching tabs.
        imageViewOpenGallery.setOnClickListener(view -> {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activityResultLauncherGalery.launch(galleryIntent);
        });

        // Only RESULT_OK with a non-null data URI loads an image; a cancelled or empty pick hides
        // the crop frame so no stale area is shown.
        activityResultLauncherGalery = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), //CONTRATO
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null) {
                            frameLayoutGallery.setVisibility(View.VISIBLE);
                            cargarImagenEnCropView(uri);
                        } else {
                            frameLayoutGallery.setVisibility(View.GONE);
                        }
                    } else {
                        frameLayoutGallery.setVisibility(View.GONE);
                    }
                });
        // Toggles between front and back. The icon is set to the side the next tap will switch to,
        // so switching to BACK shows the front icon.
        imageViewCameraChangeFrontBack.setOnClickListener(view -> {
            if (cameraView.getFacing() == Facing.FRONT) {
                imageViewCameraChangeFrontBack.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_front));
                cameraView.setFacing(Facing.BACK);
            } else {
                imageViewCameraChangeFrontBack.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_back));
                cameraView.setFacing(Facing.FRONT);
            }
        });

        // One button does two jobs. With the live preview showing, it plays the shutter sound and
        // takes a snapshot. After a capture, when the preview is hidden, it reopens the camera and
        // discards the captured image so the user can retake.
        imageViewCameraDoPhoto.setOnClickListener(view -> {
            if (cameraView.getVisibility() == View.VISIBLE) {
                if (mediaActionSound == null) mediaActionSound = new MediaActionSound();
                mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
                cameraView.takePictureSnapshot();
            } else {
                cameraView.open();

                imageViewToolbarSelect.setVisibility(View.GONE);
                cameraView.setVisibility(View.VISIBLE);
                cropperViewCamera.setVisibility(View.GONE);
                // Releasing the camera cropper here drops the previous capture before the preview
                // is shown again.
                cropperViewCamera.release();
                imageViewCameraDoPhoto.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_48dp));
            }
        });

        // Switches the camera panel from live preview to review: the captured picture goes into
        // the camera cropper and the shutter icon becomes a cancel icon.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);
                // The bitmap is decoded asynchronously, so the visibility changes below can run
                // before the cropper receives its image.
                result.toBitmap(bitmap -> {
                    cropperViewCamera.setImageBitmap(bitmap);
                    // In the rectangular 3:4 mode the cropper is centred again 200 ms later, after
                    // the new bitmap has been set.
                    if (typePhoto.equals(PhotoType.SQUARE_RECTANGLE) && Constantes.PHOTO_SIZE_CREATE_EDIT.equals(PhotoSize.PHOTO_SIZE_3_4.toString())) {
                        new Handler().postDelayed(() -> cropperViewCamera.fitToCenter(), 200);
                    }
                });
                imageViewToolbarSelect.setVisibility(View.VISIBLE);
                // The camera stays closed while the user reviews the shot; the shutter button
                // reopens it for a retake.
                cameraView.close();
                cameraView.setVisibility(View.GONE);
                cropperViewCamera.setVisibility(View.VISIBLE);
                imageViewCameraDoPhoto.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_cancel));
            }
        });

        // Cycles the flash from AUTO to OFF to ON and back to AUTO, updating the icon to the new
        // mode. Any other flash mode leaves the button without effect.
        imageViewCameraFlash.setOnClickListener(view -> {
            if (cameraView.getFlash() == Flash.AUTO) {
                imageViewCameraFlash.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_flash_off));
                cameraView.setFlash(Flash.OFF);
            } else if (cameraView.getFlash() == Flash.OFF) {
                imageViewCameraFlash.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_flash_on));
                cameraView.setFlash(Flash.ON);
            } else if (cameraView.getFlash() == Flash.ON) {
                imageViewCameraFlash.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_flash_auto));
                cameraView.setFlash(Flash.AUTO);
            }
        });
    }

    /**
     * Switches to the gallery tab and launches the system picker at once, so each visit to the tab
     * asks for a new image. The camera is closed while the gallery tab is shown.
     */
    public final void showGaleryPicker() {
        linearLayoutCamera.setVisibility(View.GONE);
        linearLayoutGallery.setVisibility(View.GONE);
        linearLayoutPermissionNotAccepted.setVisibility(View.GONE);
        textViewTextCamera.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_9e9e9e));
        textViewTextGalery.setTextColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
        cameraView.close();

        linearLayoutGallery.setVisibility(View.VISIBLE);
        // Select is offered right away if an image was already loaded into the gallery cropper on
        // an earlier visit.
        if (cropperViewGallery.getCropInfo().getState() == CropState.SUCCESS) {
            imageViewToolbarSelect.setVisibility(View.VISIBLE);
        } else {
            imageViewToolbarSelect.setVisibility(View.GONE);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The circle overlay is turned on only for CIRCLE photos, and nothing here turns it off.
        if (typePhoto == PhotoType.CIRCLE) {
            imageViewGalleryCircleOverlay.setVisibility(View.VISIBLE);
        }

        // The crop frame stays hidden until the picker returns a usable URI.
        frameLayoutGallery.setVisibility(View.GONE);

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activityResultLauncherGalery.launch(galleryIntent);
    }

    /**
     * Loads the picked image with Glide as a bitmap, using override(1280, 1280) to cap its size,
     * and submits the request without a view target, so the listener does the real work. On
     * success the bitmap goes through Utilities.rotateIfNecesary with the same URI and is set on
     * the gallery cropper on the UI thread.
     */
    public final void cargarImagenEnCropView(Uri imagenUri) {
        try {
            RequestBuilder<Bitmap> sizeMultiplier = Glide.with(this)
                    .asBitmap()
                    .load(imagenUri)
                    .apply(new RequestOptions().override(1280, 1280));
            sizeMultiplier.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                    runOnUiThread(() -> {
                        imageViewToolbarSelect.setVisibility(View.GONE);
                        frameLayoutGallery.setVisibility(View.GONE);
                        mostrarMensaje("Error", "Se ha producido un error al cargar la fotografía, vuelva a intentarlo. ");
                    });
                    // Returning false lets Glide carry on with its normal failure handling after
                    // the message is shown.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                    Bitmap finalBitmap = Utilities.rotateIfNecesary(bitmap, imagenUri);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cropperViewGallery.setImageBitmap(finalBitmap);
                        }
                    });
                    // Returning true tells Glide the listener has handled the resource.
                    return true;
                }
            }).submit();
            // Select is shown as soon as the request is submitted, before the image arrives; a
            // load failure hides it again.
            imageViewToolbarSelect.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            mostrarMensaje("Error", "Se ha producido un error al cargar la fotografía, vuelva a intentarlo. ");
        }
    }

    /**
     * Switches to the camera tab. With permission, the camera is reopened only while the live
     * preview is showing, not while a captured photo is under review. Without permission, the
     * message panel replaces the camera panel.
     */
    public final void showCameraPicker() {
        linearLayoutCamera.setVisibility(View.GONE);
        linearLayoutGallery.setVisibility(View.GONE);
        linearLayoutPermissionNotAccepted.setVisibility(View.GONE);

        textViewTextCamera.setTextColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
        textViewTextGalery.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_9e9e9e));
        if (Utilities.permisoCamera(getActivity())) {
            if (cameraView.getVisibility() == View.VISIBLE) cameraView.open();
            linearLayoutCamera.setVisibility(View.VISIBLE);
        } else {
            linearLayoutPermissionNotAccepted.setVisibility(View.VISIBLE);
            textViewPermissionMessage.setText("Para poder realizar fotografías debes aceptar el permiso de la cámara en los ajustes de la aplicación.");
        }

        // Select follows the camera cropper, so a photo already taken stays selectable after
        // switching back from the gallery.
        if (cropperViewCamera.getCropInfo().getState() == CropState.SUCCESS) {
            imageViewToolbarSelect.setVisibility(View.VISIBLE);
        } else {
            imageViewToolbarSelect.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the camera, maps pinch to zoom and sizes the preview from the screen width. With a
     * width of 1080, CIRCLE gives a square of 1080 minus the resizable_16dp pixel size, with
     * resizable_8dp margins above and below and the front camera selected. Otherwise the 1:1
     * setting gives 1080 by 1080, and any other size setting gives 1080 by 1440, that is 1080 * 4
     * / 3.
     */
    public void initCamera() {
        if (!cameraView.isOpened()) cameraView.open();

        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        int width = outPoint.x;

        FrameLayout.LayoutParams frameCVLP = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
        int fCVWidth = frameCVLP.width;
        int fCVHeight = frameCVLP.height;

        // Sizing is skipped only when the preview is already exactly as wide as the screen and
        // square.
        if (fCVWidth != width || fCVWidth != fCVHeight) {
            if (typePhoto.equals(PhotoType.CIRCLE)) {
                frameCVLP.height = width - getResources().getDimensionPixelSize(R.dimen.resizable_16dp);
                frameCVLP.width = width - getResources().getDimensionPixelSize(R.dimen.resizable_16dp);
                LinearLayout.LayoutParams newLayoutParametes = new LinearLayout.LayoutParams(frameCVLP.width, frameCVLP.height);
                newLayoutParametes.setMargins(0, getResources().getDimensionPixelSize(R.dimen.resizable_8dp), 0, getResources().getDimensionPixelSize(R.dimen.resizable_8dp));
                frameLayoutCamera.setLayoutParams(newLayoutParametes);
                imageViewCameraCircleOverlay.setVisibility(View.VISIBLE);
                imageViewCameraChangeFrontBack.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_camera_back));
                cameraView.setFacing(Facing.FRONT);
            } else {
                frameCVLP.height = Constantes.PHOTO_SIZE_CREATE_EDIT.equals(PhotoSize.PHOTO_SIZE_1_1.toString()) ? width : width * 4 / 3;
                frameCVLP.width = width;
            }
            // The same LayoutParams object is applied to the preview, the cropper and the overlay,
            // so the three stack exactly over each other in the frame.
            cameraView.setLayoutParams(frameCVLP);
            cropperViewCamera.setLayoutParams(frameCVLP);
            imageViewCameraCircleOverlay.setLayoutParams(frameCVLP);

            // In 3:4 rectangle mode the cropper must not force a square crop.
            if (typePhoto.equals(PhotoType.SQUARE_RECTANGLE) && Constantes.PHOTO_SIZE_CREATE_EDIT.equals(PhotoSize.PHOTO_SIZE_3_4.toString()))
                cropperViewCamera.setMakeSquare(false);
        }
        cameraView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the cropper's space in the layout while the preview is
        // shown.
        cropperViewCamera.setVisibility(View.INVISIBLE);
    }

    /**
     * A non-null file gives RESULT_OK with filePathSelected and numPhoto; null gives
     * RESULT_CANCELED with an empty intent. Either way the screen closes using typeClose.
     */
    public final void backToActivityWithResult(File imageFile) {
        Intent returnIntent = new Intent();
        if (imageFile != null) {
            returnIntent.putExtra("filePathSelected", imageFile.getAbsolutePath());
            returnIntent.putExtra("numPhoto", numPhoto);
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finishActivityWithBackTypeEntry(typeClose);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera after a pause, but only with permission granted and while the camera
        // tab shows the live preview.
        if (Utilities.permisoCamera(getActivity()) && linearLayoutCamera.getVisibility() == View.VISIBLE && cameraView.getVisibility() == View.VISIBLE) cameraView.open();
    }

    /**
     * Closing on pause frees the camera, and onResume reopens it when the preview should be live.
     */
    @Override
    public void onPause() {
        super.onPause();
        cameraView.close();
    }

    /**
     * destroy() releases the camera view for good, and the sound is released only if a shutter was
     * ever played.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
        if (mediaActionSound != null) mediaActionSound.release();
    }

    /**
     * Static so it holds no implicit reference to the activity; it keeps only a WeakReference and
     * reads it at each step.
     */
    public static class AsyncTaskSelectPhoto extends AsyncTask<Bitmap, Void, File> {
        public final WeakReference<SelectPhotoActivity> activityReference;

        public AsyncTaskSelectPhoto(SelectPhotoActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the loading indicator on the UI thread before the background write starts.
            activityReference.get().showLoading("Preparando la fotografía...", 30000);
        }

        @Override
        public File doInBackground(Bitmap... bitmaps) {
            try {
                SelectPhotoActivity selectPhotoActivity = activityReference.get();
                // A fixed Spanish locale keeps the timestamp digits the same whatever the device
                // language. The name follows Talrinia_yyyyMMdd_HHmmss.jpg, so two saves in the
                // same second get the same file name.
                Locale locale = new Locale("es", "ES");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", locale);
                String timeStamp = dateFormat.format(new Date());
                String imageFileName = "Talrinia" + "_" + timeStamp + ".jpg";
                // The file goes into the app-specific Pictures directory on external storage.
                File directory = selectPhotoActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(directory, imageFileName);
                Bitmap f_bitmap = bitmaps[0];
                Log.d("TALRINIA-LOG", "ByteCount " + f_bitmap.getByteCount());
                // JPEG quality drops as the bitmap grows: above 5,000,000 bytes it is 45, above
                // 4,000,000 it is 50, above 3,000,000 it is 60, above 2,000,000 it is 70, above
                // 1,500,000 it is 75, above 1,000,000 it is 80, and otherwise 100. For example, a
                // 1080 by 1440 bitmap at 4 bytes per pixel holds 6,220,800 bytes and is saved at
                // 45, while 800 by 800 at 4 bytes holds 2,560,000 bytes and gets 70.
                int sizeReduction = f_bitmap.getByteCount() > 5000000 ? 45 : f_bitmap.getByteCount() > 4000000 ? 50 : f_bitmap.getByteCount() > 3000000 ? 60 : f_bitmap.getByteCount() > 2000000 ? 70 : f_bitmap.getByteCount() > 1500000 ? 75 : f_bitmap.getByteCount() > 1000000 ? 80 : 100;

                FileOutputStream ostream = new FileOutputStream(file.getPath());
                f_bitmap.compress(Bitmap.CompressFormat.JPEG, sizeReduction, ostream);
                ostream.close();
                Log.d("TALRINIA-LOG", "File size " + file.length());
                return file;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return null;
            }
        }

        /**
         * Does nothing if the activity is gone or finishing. Otherwise it hides the loading
         * indicator and either shows an error or returns the file to the caller.
         */
        @Override
        public void onPostExecute(File file) {
            super.onPostExecute(file);
            SelectPhotoActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.hideLoading();
            if (file == null)
                activity.mostrarMensaje("Error", "Se ha producido un error al procesar la fotografía.");
            else activity.backToActivityWithResult(file);
        }
    }
}
