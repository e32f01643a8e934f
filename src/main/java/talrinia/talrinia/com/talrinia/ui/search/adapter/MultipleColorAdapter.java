/*
 * RecyclerView adapter that shows color options as circular swatches with a caption and reports
 * taps through IcallBackItemOptionSelected. Each FieldDatum value is either a hex color, drawn as
 * an oval GradientDrawable, or an image reference loaded with Glide. Selection comes from
 * listFieldDatumSelected, which this adapter only reads. Callers change that list and rebind to
 * move the ring that marks chosen swatches.
 */
package talrinia.talrinia.com.talrinia.ui.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class MultipleColorAdapter extends RecyclerView.Adapter<MultipleColorAdapter.ViewHolder> {

    public final Context context;
    /**
     * Both lists are kept by reference, so the caller's edits show up on the next bind.
     */
    public final ArrayList<FieldDatum> listFieldDatum;
    public final ArrayList<FieldDatum> listFieldDatumSelected;
    public final IcallBackItemOptionSelected icallBackItemOptionSelected;

    public MultipleColorAdapter(Context context, ArrayList<FieldDatum> listFieldDatum,
                                ArrayList<FieldDatum> listFieldDatumSelected,
                                IcallBackItemOptionSelected icallBackItemOptionSelected) {
        this.context = context;
        this.listFieldDatum = listFieldDatum;
        this.listFieldDatumSelected = listFieldDatumSelected;
        this.icallBackItemOptionSelected = icallBackItemOptionSelected;
    }


    @NonNull
    @Override
    public MultipleColorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_multiple_color, parent, false);
        return new MultipleColorAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MultipleColorAdapter.ViewHolder holder, final int position) {

        // Only the first space becomes a line break. For example, "Rojo oscuro claro" becomes
        // "Rojo" on one line and "oscuro claro" on the next.
        holder.textViewColor.setText(listFieldDatum.get(position).getName().replaceFirst(" ", "\n"));

        // Values starting with "#" are plain colors; anything else is an image to load
        if (listFieldDatum.get(position).getValue().startsWith("#")) {
            // Color.parseColor turns the hex value into the fill of an oval shape.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(listFieldDatum.get(position).getValue()));
            shape.setShape(GradientDrawable.OVAL);
            // Names starting with "Blanco" get a 1dp grey outline. Every other color gets a
            // zero-width stroke, which draws no outline.
            if (listFieldDatum.get(position).getName().startsWith("Blanco")) {
                shape.setStroke(Utilities.dpToPx(context, 1), ContextCompat.getColor(context, R.color.gris_9e9e9e));
            } else {
                shape.setStroke(0, ContextCompat.getColor(context, R.color.transparente_80000000));
            }

            // Any Glide request on this recycled view is cleared first, so an image load started
            // for an earlier item cannot replace this swatch.
            Glide.with(MyApplication.getAppContext()).clear(holder.imageViewCircle);
            holder.imageViewCircle.setImageDrawable(shape);

        } else {
            // The value goes through Utilities.getImageToLoad. ic_avatar_vacio is shown while the
            // image loads and when loading fails.
            Glide.with(MyApplication.getAppContext())
                    .load(Utilities.getImageToLoad(listFieldDatum.get(position).getValue()))
                    .error(R.drawable.ic_avatar_vacio)
                    .placeholder(R.drawable.ic_avatar_vacio)
                    .into(holder.imageViewCircle);

        }

        // Membership is decided by FieldDatum's equals.
        if (listFieldDatumSelected.contains(listFieldDatum.get(position))) {
            holder.textViewColor.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.negro_424242));

            // mutate() gives this row its own drawable state, so the stroke set below does not
            // spread to other rows sharing the same drawable. The cast requires the layout's ring
            // drawable to be a GradientDrawable.
            GradientDrawable bgShape = (GradientDrawable) holder.imageViewCircumference.getDrawable().mutate();

            // Ring color: grey for "Blanco" names, the swatch's own hex color for other colors,
            // and negro_424242 for image swatches.
            if (listFieldDatum.get(position).getName().startsWith("Blanco")) {
                bgShape.setStroke(Utilities.dpToPx(context, 1), ContextCompat.getColor(context, R.color.gris_9e9e9e));

            } else if (listFieldDatum.get(position).getValue().startsWith("#")) {
                bgShape.setStroke(Utilities.dpToPx(context, 1), Color.parseColor(listFieldDatum.get(position).getValue()));
            } else {
                bgShape.setStroke(Utilities.dpToPx(context, 1), ContextCompat.getColor(context, R.color.negro_424242));
            }

            holder.imageViewCircumference.setVisibility(View.VISIBLE);
        } else {
            holder.textViewColor.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.gris_9e9e9e));
            // INVISIBLE keeps the ring's space, so the row does not shift when its selection
            // changes.
            holder.imageViewCircumference.setVisibility(View.INVISIBLE);
        }


        // The position is stored as a tag and read when the click happens. A recycled holder
        // therefore reports the position from its latest bind.
        holder.linearLayoutFondo.setTag(position);

        holder.linearLayoutFondo.setOnClickListener(v -> {
            FieldDatum fieldDatum = listFieldDatum.get((int) holder.linearLayoutFondo.getTag());
            icallBackItemOptionSelected.callback(fieldDatum, (Integer) holder.linearLayoutFondo.getTag());

        });

    }

    @Override
    public int getItemCount() {
        // One row per entry in listFieldDatum.
        return listFieldDatum.size();
    }


    /**
     * Caches the row's child views so binding avoids repeated findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout linearLayoutFondo;
        public ImageView imageViewCircumference;
        public ImageView imageViewCircle;
        public TextView textViewColor;

        public ViewHolder(View itemView) {
            super(itemView);

            linearLayoutFondo = itemView.findViewById(R.id.linearLayout_Fondo);
            imageViewCircumference = itemView.findViewById(R.id.imageView_Circumference);
            imageViewCircle = itemView.findViewById(R.id.imageView_Circle);
            textViewColor = itemView.findViewById(R.id.textView_Color);
        }
    }
}
