/*
 * RecyclerView adapter for an alphabetical option list that mixes letter headers, ordinary options
 * and an add-brand entry, and reports taps on options through IcallBackItemOptionSelected.
 * getItemViewType maps capital-letter items to header type 0 and everything else to row type 1.
 * onBindViewHolder casts the holder using the same flags in the same order, so the two checks must
 * change together. Ordinary rows bold the part of the name that matches textSearch and mark
 * entries found in listFieldDatumSelected.
 */
package talrinia.talrinia.com.talrinia.ui.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;

public class SimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final ArrayList<FieldDatum> listFieldDatum;
    public final ArrayList<FieldDatum> listFieldDatumSelected;
    /**
     * Search text used for highlighting. A null or empty value means rows show plain names.
     */
    public String textSearch;
    public final IcallBackItemOptionSelected icallBackItemOptionSelected;

    public SimpleListAdapter(Context context, ArrayList<FieldDatum> listFieldDatum,
                             ArrayList<FieldDatum> listFieldDatumSelected, String textSearch,
                             IcallBackItemOptionSelected icallBackItemOptionSelected) {
        this.context = context;
        this.listFieldDatum = listFieldDatum;
        this.listFieldDatumSelected = listFieldDatumSelected;
        this.textSearch = textSearch;
        this.icallBackItemOptionSelected = icallBackItemOptionSelected;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 0 gets the section-header layout. Any other type gets the ordinary row layout.
        if (viewType == 0) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_simple_list_section, parent, false);
            return new SimpleListAdapter.ViewHolderSimpleListSection(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_simple_list, parent, false);
            return new SimpleListAdapter.ViewHolderSimpleList(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // isAddBrand is tested before isCapitalLetter here and in getItemViewType. An item with
        // both flags therefore binds as a red, clickable row and never as a header.
        if (listFieldDatum.get(position).isAddBrand()) {
            ViewHolderSimpleList viewHolderSimpleList = (ViewHolderSimpleList) holder;
            viewHolderSimpleList.textViewName.setText(listFieldDatum.get(position).getValue());
            viewHolderSimpleList.textViewName.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));
            // The add-brand entry never shows the selection check mark.
            viewHolderSimpleList.imageButtonSelect.setVisibility(View.GONE);
            viewHolderSimpleList.linearLayoutFondo.setTag(position);
            viewHolderSimpleList.linearLayoutFondo.setOnClickListener(v -> {
                // The item and position are read from the tag at click time, so a recycled holder
                // reports its latest bind.
                icallBackItemOptionSelected.callback(listFieldDatum.get((int) ((ViewHolderSimpleList) holder).linearLayoutFondo.getTag()), (Integer) ((ViewHolderSimpleList) holder).linearLayoutFondo.getTag());

            });
        } else if (listFieldDatum.get(position).isCapitalLetter()) {
            // Headers only show the letter and get no click listener.
            ViewHolderSimpleListSection viewHolderSimpleListSection = (ViewHolderSimpleListSection) holder;
            viewHolderSimpleListSection.textViewLetterIndex.setText(listFieldDatum.get(position).getValue());
        } else {
            ViewHolderSimpleList viewHolderSimpleList = (ViewHolderSimpleList) holder;
            viewHolderSimpleList.textViewName.setText(listFieldDatum.get(position).getValue());

            if (textSearch == null || textSearch.isEmpty()) {
                viewHolderSimpleList.textViewName.setText(listFieldDatum.get(position).getValue());
            } else {
                // Highlight the part of the name that matches the search text
                String textCompleto = listFieldDatum.get(position).getValue();
                // The match ignores case. For example, value "Samsung" with search "sun" gives
                // index 3. fin is then 6, so the bold black spans cover "sun".
                int indexTextBusqueda = textCompleto.toLowerCase().indexOf(textSearch.toLowerCase());
                if (indexTextBusqueda >= 0) {
                    // The end of the span is computed from textSearch's length, measured on the
                    // original strings.
                    int fin = indexTextBusqueda + textSearch.length();

                    Spannable spannable = new SpannableString(textCompleto);
                    StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
                    ForegroundColorSpan colorNegro = new ForegroundColorSpan(Color.BLACK);

                    spannable.setSpan(boldStyle, indexTextBusqueda, fin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(colorNegro, indexTextBusqueda, fin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    viewHolderSimpleList.textViewName.setText(spannable);

                } else {
                    // When there is no match, the plain name is shown without spans.
                    viewHolderSimpleList.textViewName.setText(textCompleto);
                }
            }

            // The selection color applies to the whole text. The black span still keeps the
            // matched part black.
            if (listFieldDatumSelected.contains(listFieldDatum.get(position))) {
                viewHolderSimpleList.textViewName.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));
                viewHolderSimpleList.imageButtonSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolderSimpleList.textViewName.setTextColor(ContextCompat.getColor(context, R.color.negro_424242));
                // GONE removes the check mark's space on unselected rows.
                viewHolderSimpleList.imageButtonSelect.setVisibility(View.GONE);
            }

            // The position is stored as a tag so the click listener reads the position of this
            // holder's latest bind.
            viewHolderSimpleList.linearLayoutFondo.setTag(position);
            viewHolderSimpleList.linearLayoutFondo.setOnClickListener(v -> {
                icallBackItemOptionSelected.callback(listFieldDatum.get((int) ((ViewHolderSimpleList) holder).linearLayoutFondo.getTag()), (Integer) ((ViewHolderSimpleList) holder).linearLayoutFondo.getTag());

            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Add-brand rows and ordinary options share type 1. Only capital-letter items become
        // headers.
        if (listFieldDatum.get(position).isAddBrand()) {
            return 1;
        } else if (listFieldDatum.get(position).isCapitalLetter()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return listFieldDatum.size();
    }

    /**
     * Only stores the text. Rows that are already bound keep their old highlight until the adapter
     * is notified and rebinds them.
     */
    public void setTextSearch(String textSearch) {
        this.textSearch = textSearch;
    }


    /**
     * Holder for letter headers, exposing only the letter label.
     */
    public static class ViewHolderSimpleListSection extends RecyclerView.ViewHolder {

        public TextView textViewLetterIndex;

        public ViewHolderSimpleListSection(View itemView) {
            super(itemView);
            textViewLetterIndex = itemView.findViewById(R.id.textView_LetterIndex);
        }
    }

    /**
     * Holder for option and add-brand rows: the clickable background, the name and the selection
     * check mark.
     */
    public static class ViewHolderSimpleList extends RecyclerView.ViewHolder {

        public LinearLayout linearLayoutFondo;
        public TextView textViewName;
        public ImageButton imageButtonSelect;

        public ViewHolderSimpleList(View itemView) {
            super(itemView);
            linearLayoutFondo = itemView.findViewById(R.id.linearLayout_Fondo);
            textViewName = itemView.findViewById(R.id.TextView_Name);
            imageButtonSelect = itemView.findViewById(R.id.ImageButton_Select);
        }
    }


}
