/*
 * Shows a list of Rent records as rows inflated from view_request_rent, one row per list entry.
 * onCreateViewHolder inflates a row and ViewHolder caches its views. onBindViewHolder then fills
 * those views from the Rent at that position: the product image, a status badge and action label
 * chosen from the status string and the mine flag, the time since the last change, and a name and
 * price that differ by side. Taps on the image and on the row go to the ICallBackRent passed in.
 * The list is kept by reference, so rows show whatever the caller's list holds when they are
 * bound.
 */
package talrinia.talrinia.com.talrinia.ui.rent.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;
import java.util.List;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackRent;
import talrinia.talrinia.com.talrinia.modelo.enumeration.StatusRent;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class RentListAdapter extends RecyclerView.Adapter<RentListAdapter.ViewHolder> {

    /**
     * Same list object the caller passed; getItemCount and every bind read it directly.
     */
    public final List<Rent> listRents;
    /**
     * Used for colour and drawable lookups in the badge helpers and for the Cobrar colour.
     */
    public final Context context;
    public final ICallBackRent iCallBackRent;

    public RentListAdapter(Context context, List<Rent> listRents, ICallBackRent iCallBackRent) {
        this.context = context;
        this.listRents = listRents;
        this.iCallBackRent = iCallBackRent;
    }

    @NonNull
    @Override
    public RentListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the root's layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_request_rent, parent, false);
        return new RentListAdapter.ViewHolder(v);
    }


    /**
     * Every branch below sets the texts and colours again, because a recycled holder still carries
     * the previous row's look. A status matching none of the branches keeps whatever the holder
     * showed before.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RentListAdapter.ViewHolder holder, int position) {
        // Loads through the application context, so the request is not bound to an activity
        // lifecycle; the same avatar drawable stands in while loading and on failure.
        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(listRents.get(position).getProductImage()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(holder.imageViewImageProduct);

        // The listener captures the position given to this bind and hands that Rent to
        // callBackProductClicked.
        holder.imageViewImageProduct.setOnClickListener(view -> {
            iCallBackRent.callBackProductClicked(listRents.get(position));
        });


        //Cargamos estados
        if (listRents.get(position).getStatus().equals(StatusRent.REQUEST.name())) {
            // For a request, isMine() picks the look: true gives a red badge with Aceptar, false a
            // grey badge with En espera.
            if (listRents.get(position).isMine()) {
                showStatusAndActionRed(holder);
                holder.textViewStatus.setText("SOLICITADO");
                holder.textViewAction.setText("Aceptar");
            } else {
                showStatusAndActionGrey(holder);
                holder.textViewStatus.setText("SOLICITADO");
                holder.textViewAction.setText("En espera");
            }
        } else if (listRents.get(position).getStatus().equals(StatusRent.REJECTED.name())) {
            showStatusAndActionGrey(holder);
            holder.textViewStatus.setText("RECHAZADA");
            holder.textViewAction.setText("");
        } else if (listRents.get(position).getStatus().equals(StatusRent.CANCELED.name())) {
            showStatusAndActionGrey(holder);
            holder.textViewStatus.setText("CANCELADA");
            holder.textViewAction.setText("");
        } else if (listRents.get(position).getStatus().equals(StatusRent.ACCEPTED.name()) || listRents.get(position).getStatus().equals(StatusRent.PAYMENT_REQUEST.name())) {
            if (listRents.get(position).isMine()) {
                showStatusAndActionGrey(holder);
                holder.textViewStatus.setText("ACEPTADO");
                holder.textViewAction.setText("Cobrar");
                // Overrides the grey action colour that showStatusAndActionGrey just set, so the
                // badge stays grey while Cobrar shows red; the helper has to run before this line.
                holder.textViewAction.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));

            } else {
                showStatusAndActionRed(holder);
                holder.textViewStatus.setText("ACEPTADO");
                holder.textViewAction.setText("Pagar");

            }
        } else if (listRents.get(position).getStatus().equals(StatusRent.DELIVERED.name())) {
            if (listRents.get(position).isMine()) {
                showStatusAndActionGrey(holder);
                holder.textViewStatus.setText("EN CURSO");
                holder.textViewAction.setText("En espera");
            } else {
                showStatusAndActionRed(holder);
                holder.textViewStatus.setText("EN CURSO");
                holder.textViewAction.setText("Devolver");
            }

        } else if (listRents.get(position).getStatus().equals(StatusRent.RETURNED.name())){
            // Both outcomes clear the action text; only hasBeenValued chooses between the red
            // pending-rating badge and the grey finished one.
            if (!listRents.get(position).isHasBeenValued()) {
                showStatusAndActionRed(holder);
                holder.textViewStatus.setText("PENDIENTE VALORACIÓN");
            } else {
                showStatusAndActionGrey(holder);
                holder.textViewStatus.setText("FINALIZADO");
            }
            holder.textViewAction.setText("");
        } else if (listRents.get(position).getStatus().equals(StatusRent.FINALIZED.name())){
            showStatusAndActionGrey(holder);
            holder.textViewStatus.setText("FINALIZADO");
            holder.textViewAction.setText("");
        }

        //Mostramos el tiempo desde la última modificación
        try {
            // getLastModifiedDate falls back to a status date; when that is null too, toString
            // throws, and the catch records the exception to Crashlytics and blanks the label
            // instead of failing the bind.
            Date date = Utilities.convertZonedDateTimeWSToDate(listRents.get(position).getLastModifiedDate().toString());
            holder.textViewTimeSinceLastUpdate.setText(Utilities.getSinceString(date,null));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            holder.textViewTimeSinceLastUpdate.setText("");
        }

        // The mine side shows the lessee name and rentBenefit, the other side the product name and
        // total price. intValue truncates, so a benefit of 12.9 prints "Beneficio  12€ ", with two
        // spaces from the joined literals.
        if (listRents.get(position).isMine()) {
            holder.textViewNameUserOrProduct.setText(listRents.get(position).getLesseeUserName());
            holder.textViewPrice.setText("Beneficio " + " " + listRents.get(position).getRentBenefit().intValue() + "€ ");
        } else {
            holder.textViewNameUserOrProduct.setText(listRents.get(position).getProductName());
            holder.textViewPrice.setText(listRents.get(position).getTotalPriceXNumDays().intValue() + "€ ");
        }

        holder.linearLayoutRootView.setTag(position);
        // Like the image listener, this uses the position captured at bind time to pick the Rent
        // for callBackRentClicked.
        holder.linearLayoutRootView.setOnClickListener(view -> iCallBackRent.callBackRentClicked(listRents.get(position)));

    }

    /**
     * Sets only the badge background and both text colours, in grey; callers set the texts
     * afterwards.
     */
    public final void showStatusAndActionGrey(@NonNull RentListAdapter.ViewHolder holder) {
        holder.textViewStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.border_button_grey_eeeeee));
        holder.textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.gris_9e9e9e));
        holder.textViewAction.setTextColor(ContextCompat.getColor(context, R.color.gris_9e9e9e));
    }

    /**
     * Red counterpart of showStatusAndActionGrey, with the same three view changes and no text
     * changes.
     */
    public final void showStatusAndActionRed(@NonNull RentListAdapter.ViewHolder holder) {
        holder.textViewStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.border_button_red_d85f6c));
        holder.textViewStatus.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));
        holder.textViewAction.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));
    }

    @Override
    public int getItemCount() {
        return listRents.size();
    }


    /**
     * Holds the seven views of one row, looked up once at creation so binds reuse them instead of
     * searching the view tree each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayoutRootView;
        public ImageView imageViewImageProduct;
        public TextView textViewStatus;
        public TextView textViewTimeSinceLastUpdate;
        public TextView textViewNameUserOrProduct;
        public TextView textViewPrice;
        public TextView textViewAction;

        public ViewHolder(View v) {
            super(v);
            // Each id must exist in view_request_rent; findViewById returns null for a missing
            // one, and the bind fails when it reaches that view.
            linearLayoutRootView = v.findViewById(R.id.linearLayout_RootView);
            imageViewImageProduct = v.findViewById(R.id.imageView_ImageProduct);
            textViewStatus = v.findViewById(R.id.textView_Status);
            textViewTimeSinceLastUpdate = v.findViewById(R.id.textView_TimeSinceLastUpdate);
            textViewNameUserOrProduct = v.findViewById(R.id.textView_NameUserOrProduct);
            textViewPrice = v.findViewById(R.id.textView_Price);
            textViewAction = v.findViewById(R.id.textView_Action);
        }
    }


}
