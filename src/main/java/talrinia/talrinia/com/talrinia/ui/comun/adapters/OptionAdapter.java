/*
 * Binds a list of Option objects to rows that show the option's name, a required marker, a go
 * button, a selection icon and the selected text. Three adapter-wide flags decide which of these
 * parts appear, while per-row state comes from each Option's required and selected values. Taps on
 * the go button or on the whole row report the Option and its position to the callback; a row tap
 * also rebinds that row so selection changes made by the callback become visible.
 */
package talrinia.talrinia.com.talrinia.ui.comun.adapters;

import android.content.Context;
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
import talrinia.talrinia.com.talrinia.modelo.server.Option;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {

	/**
	 * These flags are read on every bind, so they apply to all rows alike.
	 */
	public boolean showImageGo;
	public boolean showSelectedPoint;
	public boolean showSelectedText;
	public IcallBackItemOptionSelected icallBackItemOptionSelected;
	public Context context;
	/**
	 * The list is held by reference; getItemCount and every bind read it directly.
	 */
	public ArrayList<Option> listOptions;

	public OptionAdapter(Context context, ArrayList<Option> listOptions, boolean showImageGo,
						 boolean showSelectedPoint, boolean showSelectedText, IcallBackItemOptionSelected icallBackItemOptionSelected) {
		this.context = context;
		this.listOptions = listOptions;
		this.showImageGo = showImageGo;
		this.showSelectedPoint = showSelectedPoint;
		this.showSelectedText = showSelectedText;
		this.icallBackItemOptionSelected = icallBackItemOptionSelected;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_option, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		holder.textView_NameOption.setText(listOptions.get(position).getName());
		if (listOptions.get(position).isRequired()) {
			holder.textView_Required.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the marker's space, so names line up whether or not an option is
			// required.
			holder.textView_Required.setVisibility(View.INVISIBLE);
		}

		if (showImageGo) {
			holder.imageButton_Go.setVisibility(View.VISIBLE);
		} else {
			holder.imageButton_Go.setVisibility(View.GONE);
		}

		// Example: with showSelectedPoint true and a selected option, the name turns rojo_d85f6c
		// and the select icon appears; an unselected one gets negro_424242 and no icon. With the
		// flag false, only the icon is hidden and the text color is not set.
		if (showSelectedPoint) {
			if (listOptions.get(position).isSelected()) {
				holder.textView_NameOption.setTextColor(ContextCompat.getColor(context, R.color.rojo_d85f6c));
				holder.imageButton_Select.setVisibility(View.VISIBLE);
			} else {
				holder.textView_NameOption.setTextColor(ContextCompat.getColor(context, R.color.negro_424242));
				holder.imageButton_Select.setVisibility(View.GONE);
			}
		} else {
			holder.imageButton_Select.setVisibility(View.GONE);
		}

		// The selected text appears only when the flag is on and the option is selected; otherwise
		// the view is INVISIBLE, so it keeps its space in the row.
		if (showSelectedText) {
			if (listOptions.get(position).isSelected()) {
				holder.textView_NameSelected.setVisibility(View.VISIBLE);
				holder.textView_NameSelected.setText(listOptions.get(position).getSelectedText());
			} else {
				holder.textView_NameSelected.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.textView_NameSelected.setVisibility(View.INVISIBLE);
		}

		// The position is stored in the tag at bind time and read back at click time, so a click
		// uses the position this holder was last bound to.
		holder.imageButton_Go.setTag(position);
		holder.imageButton_Go.setOnClickListener(view -> icallBackItemOptionSelected.callback(listOptions.get((int) holder.imageButton_Go.getTag()), (int) holder.imageButton_Go.getTag()));

		holder.linearLayout_Contenedor.setTag(position);
		holder.linearLayout_Contenedor.setOnClickListener(view -> {
			icallBackItemOptionSelected.callback(listOptions.get((int) holder.linearLayout_Contenedor.getTag()), (int) holder.linearLayout_Contenedor.getTag());
			// Rebinding after the callback redraws the row's color, icon and selected text from
			// the Option's current state; the go button's listener does not rebind.
			notifyItemChanged((int) holder.linearLayout_Contenedor.getTag());
		});
	}

	@Override
	public int getItemCount() {
		return listOptions.size();
	}


	public static class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout linearLayout_Contenedor;
		public TextView textView_NameOption;
		public TextView textView_Required;
		public TextView textView_NameSelected;
		public ImageButton imageButton_Go;
		public ImageButton imageButton_Select;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			linearLayout_Contenedor = itemView.findViewById(R.id.linearLayout_Contenedor);
			textView_NameOption = itemView.findViewById(R.id.textView_NameOption);
			textView_Required = itemView.findViewById(R.id.textView_Required);
			textView_NameSelected = itemView.findViewById(R.id.textView_NameSelected);
			imageButton_Go = itemView.findViewById(R.id.imageButton_Go);
			imageButton_Select = itemView.findViewById(R.id.imageButton_Select);
		}
	}


}
