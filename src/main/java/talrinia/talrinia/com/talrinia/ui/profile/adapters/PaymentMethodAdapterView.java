/*
 * Shows a customer's saved Stripe card payment methods as RecyclerView rows, each with a brand
 * icon, a brand label and the card's last four digits. A card counts as the default when its id
 * equals the customer's default source. That one test picks the "on" icon, the red text colours
 * and a visible select button, while every other card gets the "off" icon, dark and grey text and
 * a hidden button. setCustomer can replace the customer, but rows only repaint when the owner
 * notifies the adapter. Tapping a row passes the whole PaymentMethod to ICallBackPaymentMethod.
 */
package talrinia.talrinia.com.talrinia.ui.profile.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.stripe.android.model.Customer;
import com.stripe.android.model.PaymentMethod;

import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackPaymentMethod;
import talrinia.talrinia.com.talrinia.util.MyApplication;

public class PaymentMethodAdapterView extends RecyclerView.Adapter<PaymentMethodAdapterView.ViewHolder> {

    /**
     * Not final because setCustomer replaces it. Every bind reads its default source, so it must
     * be set before any rows are bound.
     */
    public Customer customer;
    public final List<PaymentMethod> listPaymentMethods;
    public final ICallBackPaymentMethod iCallBackPaymentMethod;

    public PaymentMethodAdapterView(Customer customer, List<PaymentMethod> listPaymentMethods, ICallBackPaymentMethod iCallBackPaymentMethod) {
        this.customer=customer;
        this.listPaymentMethods = listPaymentMethods;
        this.iCallBackPaymentMethod = iCallBackPaymentMethod;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_payment_method, parent, false);
        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentMethod paymentMethod=listPaymentMethods.get(position);
        // The brand enum's constant name is matched case-insensitively against three names, and
        // any other brand falls to the generic card icon with the label "Tarjeta". Each branch
        // chooses between its on and off drawable with the same default-source test used below.
        if(paymentMethod.card.brand.name().equalsIgnoreCase("MASTERCARD")) {
            holder.imageViewBrand.setImageDrawable(AppCompatResources.getDrawable(MyApplication.getAppContext(), Objects.equals(paymentMethod.id, customer.getDefaultSource())?R.drawable.ic_card_master_on:R.drawable.ic_card_master_off));
            holder.textViewBrand.setText("Mastercard");
        } else if(paymentMethod.card.brand.name().equalsIgnoreCase("AMEX")) {
            holder.imageViewBrand.setImageDrawable(AppCompatResources.getDrawable(MyApplication.getAppContext(), Objects.equals(paymentMethod.id, customer.getDefaultSource())?R.drawable.ic_card_amex_on:R.drawable.ic_card_amex_off));
            holder.textViewBrand.setText("Amex");
        } else if(paymentMethod.card.brand.name().equalsIgnoreCase("VISA")) {
            holder.imageViewBrand.setImageDrawable(AppCompatResources.getDrawable(MyApplication.getAppContext(), Objects.equals(paymentMethod.id, customer.getDefaultSource())?R.drawable.ic_card_visa_on:R.drawable.ic_card_visa_off));
            holder.textViewBrand.setText("Visa");
        } else {
            holder.imageViewBrand.setImageDrawable(AppCompatResources.getDrawable(MyApplication.getAppContext(), Objects.equals(paymentMethod.id, customer.getDefaultSource())?R.drawable.ic_card_generica_on:R.drawable.ic_card_generica_off));
            holder.textViewBrand.setText("Tarjeta");
        }

        // Text is always set, even to an empty string when last4 is null, because rows are
        // recycled and a previous card's digits would otherwise remain.
        holder.textViewLast4.setText(paymentMethod.card.last4!=null?paymentMethod.card.last4:"");

        // Both branches set all three colours and the button visibility, because a recycled row
        // may still carry the other state from a previous card. Objects.equals also treats a null
        // id as the default when the customer has no default source.
        if(Objects.equals(paymentMethod.id, customer.getDefaultSource())) {
            holder.textViewBrand.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.rojo_d44f5d));
            holder.textViewFinishedIn.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.rojo_e7a4ab));
            holder.textViewLast4.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.rojo_d44f5d));
            holder.imageButtonSelect.setVisibility(View.VISIBLE);
        }else{
            holder.textViewBrand.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.negro_424242));
            holder.textViewFinishedIn.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.gris_9e9e9e));
            holder.textViewLast4.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.negro_424242));
            holder.imageButtonSelect.setVisibility(View.GONE);
        }

        holder.imageButtonSelect.setVisibility(Objects.equals(paymentMethod.id, customer.getDefaultSource())?View.VISIBLE:View.GONE);

        // The listener captures the PaymentMethod bound at this position, so a tap reports that
        // object even if the list later changes without a rebind.
        holder.view.setOnClickListener(view -> iCallBackPaymentMethod.onClickPaymentMethod(paymentMethod));
    }

    @Override
    public int getItemCount() {
        return listPaymentMethods.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView imageViewBrand;
        public final TextView textViewBrand;
        public final TextView textViewFinishedIn;
        public final TextView textViewLast4;
        public final ImageButton imageButtonSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            imageViewBrand = itemView.findViewById(R.id.imageView_Brand);
            textViewBrand = itemView.findViewById(R.id.textView_Brand);
            textViewFinishedIn = itemView.findViewById(R.id.textView_FinishedIn);
            textViewLast4=itemView.findViewById(R.id.textView_Last4);
            imageButtonSelect = itemView.findViewById(R.id.imageButton_Select);
        }
    }

    /**
     * Only stores the new customer, so callers must notify the adapter before the rows show the
     * new default.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
