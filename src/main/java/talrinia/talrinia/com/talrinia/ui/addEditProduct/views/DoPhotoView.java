/*
 * Shows one product photo slot that the user can fill, replace or clear, and holds the resulting
 * Image for the hosting screen. Tapping an empty slot launches SelectPhotoActivity through the
 * host BaseActivity. setFilePathSelected fills the slot from a local file path, and setImage fills
 * it from a server URL. Tapping a filled slot toggles an edit/delete bar whose buttons pick a new
 * photo or delete the local file. Each tap on the photo also reports numPhoto to any registered
 * ICallBackOnClickDoPhotoView.
 */
package talrinia.talrinia.com.talrinia.ui.addEditProduct.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackOnClickDoPhotoView;
import talrinia.talrinia.com.talrinia.modelo.enumeration.PhotoType;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Image;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.SelectPhotoActivity;
import talrinia.talrinia.com.talrinia.util.Constantes;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.VariableConstraintLayoutView;
import talrinia.talrinia.com.talrinia.util.VariablePhotoSizeImageView;

public class DoPhotoView extends VariableConstraintLayoutView
{

    //region PROPERTIES

    public BaseActivity baseActivity;

    // Para asignar eventos del click desde otro activity o fragment
    public ICallBackOnClickDoPhotoView iCallBackOnClickDoPhotoView;

    // Elementos diseño
    public VariablePhotoSizeImageView imageViewPhoto;
    /**
     * Label shown while the slot is empty; the view hides it once an image is loaded and shows it
     * again on delete.
     */
    public TextView textViewPhoto;

    public ConstraintLayout constraintLayoutEditDeletePhoto;
    public ImageView imageViewCancel, imageViewEdit, imageViewDelete;

    // Imagen - al hacer la foto la crea - al cargar la actividad la traemos del server
    public Image image;

    // Atributos del View
    public String textPhoto;
    /**
     * Boxed and set only by the two-argument constructor from attribute index 0, defaulting to 0.
     * It identifies the slot: it is put in the picker bundle, reported to the callback and used
     * for a new Image's id and file name.
     */
    public Integer numPhoto;

    //endregion PROPERTIES

    //region CONSTRUCTORS

    public DoPhotoView(Context context)
    {
        super(context);

        initializeViews(context);
    }

    public DoPhotoView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initializeViews(context);

        // Attributes are read only here, so views built with the other constructors keep textPhoto
        // and numPhoto null.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DoPhotoView, 0, 0);
        try
        {
            textPhoto = a.getString(1);
            numPhoto = a.getInteger(0, 0);
        }
        finally
        {
            // recycle hands the TypedArray back to the framework; the finally makes sure that
            // happens even if a read throws.
            a.recycle();
        }
    }

    public DoPhotoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    //endregion CONSTRUCTORS

    //region METHODS

    public final void initializeViews(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null)
            inflater.inflate(R.layout.view_do_photo, this);

        // Layout-editor previews pass a context that is not a BaseActivity, so the cast is skipped
        // there and baseActivity stays null.
        if (!isInEditMode())
            baseActivity = (BaseActivity) context;
    }

    public void setiCallBackOnClickDoPhotoView(ICallBackOnClickDoPhotoView iCallBackOnClickDoPhotoView)
    {
        this.iCallBackOnClickDoPhotoView = iCallBackOnClickDoPhotoView;
    }

    //endregion METHODS

    //region LOAD LAYOUT

    @Override
    public void onFinishInflate()
    {
        // Called when this view is inflated from XML. The children added in the constructor
        // already exist here, so lookups, listeners and the label text are set up at this point.
        super.onFinishInflate();

        imageViewPhoto = findViewById(R.id.circularImageView_Photo);
        textViewPhoto = findViewById(R.id.textView_Photo);

        constraintLayoutEditDeletePhoto = findViewById(R.id.constraintLayout_EditDeletePhoto);
        imageViewCancel = findViewById(R.id.imageView_Cancel);
        imageViewEdit = findViewById(R.id.imageView_Edit);
        imageViewDelete = findViewById(R.id.imageView_Delete);

        loadEvents();

        textViewPhoto.setText(textPhoto);
    }

    public final void loadEvents()
    {
        imageViewPhoto.setOnClickListener(view ->
        {
            if (image == null)
            {
                doPhoto();
            }
            else
            {
                // Tiene una foto
                if (constraintLayoutEditDeletePhoto.getVisibility() == View.VISIBLE)
                    hideEditDeletePhoto();
                else
                    showEditDeletePhoto();
            }

            // Runs after either branch, whether the slot was empty or filled.
            if (iCallBackOnClickDoPhotoView != null)
                iCallBackOnClickDoPhotoView.onClickDoPhotoView(numPhoto);
        });

        imageViewCancel.setOnClickListener(view -> hideEditDeletePhoto());

        imageViewEdit.setOnClickListener(view ->
        {
            doPhoto();
            hideEditDeletePhoto();
        });

        imageViewDelete.setOnClickListener(view ->
        {
            // If the image came from setImage without a local path, new File(null) throws
            // NullPointerException. The catch records it, and the slot is cleared either way.
            try
            {
                // Borramos del device
                File file = new File(image.getFilePath());
                if (!file.delete())
                    throw new Exception("No se ha podido borrar la foto del dispositivo");
            }
            catch (Exception ex)
            {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            image = null;

            imageViewPhoto.setImageDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.ic_foto_vacia));
            // Undoes the rotation that setFilePathSelected applied from the photo's orientation,
            // so the placeholder is shown upright.
            imageViewPhoto.setRotation(0);
            textViewPhoto.setVisibility(View.VISIBLE);

            hideEditDeletePhoto();
        });
    }

    public final void doPhoto()
    {
        Bundle b = new Bundle();
        b.putSerializable("typePhoto", PhotoType.SQUARE_RECTANGLE);
        b.putSerializable("typeClose", TypeEntry.NONE);
        b.putSerializable("numPhoto", numPhoto);
        // A static field, so the product photo size set here stays in place for any code that
        // reads it after this launch.
        Constantes.PHOTO_SIZE_CREATE_EDIT = Constantes.PHOTO_SIZE_CREATE_EDIT_PRODUCT;

        baseActivity.cambiarPantalla(SelectPhotoActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_SELECT_FOTOGRAFY, b, false);
    }

    //endregion LOAD LAYOUT

    //region GETTERS AND SETTERS

    public void setImage(Image image)
    {
        this.image = image;
        // Glide with the application context ties the load to the app's lifetime rather than the
        // activity's; image must be non-null because its URL is read here.
        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(image.getImageUrl()))
                .placeholder(R.drawable.ic_foto_vacia)
                .into(imageViewPhoto);
        textViewPhoto.setVisibility(View.GONE);
    }

    public void setFilePathSelected(String filePath)
    {
        // An empty slot gets a new Image built from numPhoto: for slot 2, id 2L and name "2.jpeg",
        // with the path as the last argument. An existing Image, from the server or an earlier
        // pick, keeps its data and only changes its file path.
        if (image == null)
            image = new Image((long) numPhoto, null, numPhoto + ".jpeg", null, null, numPhoto, filePath);
        else
            image.setFilePath(filePath);

        File file = new File(image.getFilePath());
        Glide.with(MyApplication.getAppContext())
                .load(file)
                .placeholder(R.drawable.ic_foto_vacia)
                .into(imageViewPhoto);

        // Rotates the view by the angle Utilities derives from the file's camera orientation,
        // since Glide loads the file as stored.
        imageViewPhoto.setRotation(Utilities.getCameraPhotoOrientation(file.getPath()));
        textViewPhoto.setVisibility(View.GONE);
    }

    public void showEditDeletePhoto()
    {
        constraintLayoutEditDeletePhoto.setVisibility(View.VISIBLE);
    }

    public void hideEditDeletePhoto()
    {
        constraintLayoutEditDeletePhoto.setVisibility(View.GONE);
    }

    public Image getImage()
    {
        return image;
    }

    //endregion GETTERS AND SETTERS
}
