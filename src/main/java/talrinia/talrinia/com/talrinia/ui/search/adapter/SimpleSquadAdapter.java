/*
 * Shows each FieldDatum's value as a tappable text cell, painted with a highlight colour pair when
 * the shared selected list contains it and with a plain pair otherwise. Both lists are held by
 * reference and the adapter never changes either. The callback's owner must therefore update the
 * selected list and notify the adapter before the colours change.
 */
package talrinia.talrinia.com.talrinia.ui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;

public class SimpleSquadAdapter extends RecyclerView.Adapter<SimpleSquadAdapter.ViewHolder> {

    public final ArrayList<FieldDatum> listFieldDatum;
    public final Context context;

    /**
     * Membership is tested with contains, so what counts as selected follows FieldDatum's equals
     * rather than the row position.
     */
    public final ArrayList<FieldDatum> listFieldDatumSelected;
    public final IcallBackItemOptionSelected icallBackItemOptionSelected;

    public SimpleSquadAdapter(Context context, ArrayList<FieldDatum> listFieldDatum, ArrayList<FieldDatum> listFieldDatumSelected, IcallBackItemOptionSelected icallBackItemOptionSelected) {
        this.context = context;
        this.listFieldDatum = listFieldDatum;
        this.listFieldDatumSelected = listFieldDatumSelected;
        this.icallBackItemOptionSelected = icallBackItemOptionSelected;
    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_simple_squad, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.textViewValue.setText(listFieldDatum.get(position).getValue());

        // Both branches set the background and the text colour because a recycled holder keeps the
        // colours of the row it showed last.
        if (listFieldDatumSelected.contains(listFieldDatum.get(position))){
            holder.textViewValue.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.rojo_d85f6c));
            holder.textViewValue.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.blanco_fcfcfc));
        }else{
            holder.textViewValue.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.blanco_ffffff));
            holder.textViewValue.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.gris_757575));
        }

        //TO SELECTED OPTION
        holder.textViewValue.setTag(position);
        // The listener reads the position back from the tag instead of using the bound parameter,
        // so a rebound holder reports the row it now shows. The datum is looked up in
        // listFieldDatum at click time, not at bind time.
        holder.textViewValue.setOnClickListener(view -> {
            icallBackItemOptionSelected.callback(listFieldDatum.get((Integer) holder.textViewValue.getTag()), (Integer) holder.textViewValue.getTag());
        });

    }

    @Override
    public int getItemCount() {
        return listFieldDatum.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewValue;

        public ViewHolder(View v) {
            super(v);
            textViewValue = v.findViewById(R.id.textView_Value);
        }

    }
}
