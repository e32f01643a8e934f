package talrinia.talrinia.com.talrinia.ui.comun.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackImageAndroid;
import talrinia.talrinia.com.talrinia.modelo.server.ImageAndroid;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.SquareImageView;

/**
 * Adapter del recyclerview para mostrar las imagenes.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

	/**
	 * The caller's list is kept by reference, so any change to it must be followed by a notify
	 * call on this adapter.
	 */
	public final ArrayList<ImageAndroid> listImages;


	public final ICallBackImageAndroid iCallBackPhotoPathStringSelected;


	public ImageAdapter(ArrayList<ImageAndroid> listPhotoFilePath, ICallBackImageAndroid iCallBackListPhotoPathSelected) {
		this.listImages = listPhotoFilePath;
		this.iCallBackPhotoPathStringSelected = iCallBackListPhotoPathSelected;
	}


	/**
	 * Crea un contenedor cada vez que el RecyclerView tiene necesidad de un contenedor
	 *
	 * @param parent   el ViewGroup en el cual se colocara el nuevo contenedor.
	 * @param viewType El tipo de vista del nuevo contenedor.
	 * @return ViewHolder nuevo contenedor.
	 */
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_image, parent, false);
		return new ViewHolder(v);
	}

	/**
	 * Asigna los datos a un contenedor ya existente.
	 *
	 * @param holder   El contenedor.
	 * @param position Posicion de los datos.
	 */
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		// Each item is loaded from its absolute file path as a file Uri; a missing or unreadable
		// file ends in the error drawable.
		Uri uriImage = Uri.fromFile(new File(listImages.get(position).getAbsolutePath()));
		// Glide is tied to the application context, so loads are not cancelled with the hosting
		// screen.
		Glide.with(MyApplication.getAppContext())
				.load(uriImage)
				.error(R.drawable.ic_avatar_vacio)
				.placeholder(R.drawable.ic_avatar_vacio)
				.into(holder.image);
		// The position is captured at bind time, so the adapter must be notified of inserts or
		// removals to rebind holders and keep clicks pointing at the right image.
		holder.image.setOnClickListener(view -> iCallBackPhotoPathStringSelected.callBack(listImages.get(position)));
	}

	@Override
	public int getItemCount() {
		return listImages.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public SquareImageView image;

		public ViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.image);
		}
	}


}
