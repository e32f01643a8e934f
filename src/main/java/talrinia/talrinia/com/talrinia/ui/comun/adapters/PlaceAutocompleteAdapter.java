package talrinia.talrinia.com.talrinia.ui.comun.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * PlaceAutocompleteAdapter que muestra una lista de direcciones posibles.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

	/**
	 * One shared bold span marks the matched part of the main and secondary texts in every row.
	 */
	public static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
	public String TAG = "PlaceAutoCompleteAdapter";
	public Context context;
	public AutocompleteSessionToken token;
	public PlacesClient placesClient;
	public List<AutocompletePrediction> tempResult;
	public List<AutocompletePrediction> mResultList;


	public PlaceAutocompleteAdapter(Context context, PlacesClient placesClient, AutocompleteSessionToken token) {
		// The system two-line layout provides both text1 and text2, which getView fills in.
		super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
		this.context = context;
		this.placesClient = placesClient;
		this.token = token;

	}

	/**
	 * Devuelve el view de cada resultado.
	 *
	 * @param position    posicion del item.
	 * @param convertView el view reutilizado si es posible.
	 * @param parent      el parent que esta view eventualmente se adjuntara.
	 * @return una view correspondiente a la direccion.
	 */
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		AutocompletePrediction item = getItem(position);
		TextView textViewMain = row.findViewById(android.R.id.text1);
		TextView textViewSecondary = row.findViewById(android.R.id.text2);
		// getItem reads mResultList, which is non-null whenever getCount reports rows to show.
		textViewMain.setText(Objects.requireNonNull(item).getPrimaryText(STYLE_BOLD));
		textViewSecondary.setText(item.getSecondaryText(STYLE_BOLD));
		return row;
	}


	/**
	 * Obtiene el numero de resultados de la autocompletacion de la direccion.
	 *
	 * @return el numero de resultados de la autocompletacion de la direccion.
	 */
	@Override
	public int getCount() {
		// Before the first filtering, or when it returns null, the list shows no rows.
		return mResultList == null ? 0 : mResultList.size();
	}

	/**
	 * Devuelve una sugerencia especifica de lugar.
	 *
	 * @param position posición de la sugerencia en el adaptador.
	 * @return una sugerencia de lugar para esta posición.
	 */
	@Override
	public AutocompletePrediction getItem(int position) {
		return mResultList.get(position);
	}

	/**
	 * Devuelve un filtro que puede realizar una operación de filtrado sobre Filterable.
	 *
	 * @return un filtro usado para restringir el contenido de esta matriz por un descriptivo
	 */
	@NonNull
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (constraint != null) {
					List<AutocompletePrediction> list = getAutoComplete(constraint);
					if (list != null) {
						results.values = list;
						results.count = list.size();
					}
				}
				return results;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				// With no results the list is invalidated so the dropdown is dropped rather than
				// left with stale rows.
				if (results != null && constraint != null) {
					mResultList = (List<AutocompletePrediction>) results.values;
				}
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				if (resultValue instanceof AutocompletePrediction) {
					// The full text without styling is what gets placed in the text field when a
					// suggestion is chosen.
					return ((AutocompletePrediction) resultValue).getFullText(null);
				} else {
					return super.convertResultToString(resultValue);
				}
			}
		};
	}

	/**
	 * Every call builds a new session token; the query is limited to addresses in country "ES",
	 * with the rectangle only biasing the ranking.
	 */
	private List<AutocompletePrediction> getAutoComplete(CharSequence constraint) {
		AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

		// Create a RectangularBounds object.
		RectangularBounds bounds = RectangularBounds.newInstance(
				new LatLng(26.372328, -19.536602),
				new LatLng(43.893955, 6.122661));

		// Use the builder to create a FindAutocompletePredictionsRequest.
		FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
				.setLocationBias(bounds)
				.setCountry("ES")
				.setTypeFilter(TypeFilter.ADDRESS)
				.setSessionToken(token)
				.setQuery(constraint.toString())
				.build();

		Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request)
				.addOnSuccessListener((response) -> {
					for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
						// Each prediction's main text is logged before the list is stored.
						Log.i(TAG, (prediction.getPrimaryText(null)).toString());
					}
					tempResult = response.getAutocompletePredictions();
				})
				.addOnFailureListener((exception) -> {
					// Only ApiException failures are logged, with their status code; other
					// failures are ignored.
					if (exception instanceof ApiException) {
						ApiException apiException = (ApiException) exception;
						Log.e(TAG, "Place not found: " + apiException.getStatusCode());
					}
				});

		// Return this query's answer, not the previous one the listener above stored: performFiltering
		// runs on a worker thread, which may wait for it.
		List<AutocompletePrediction> result;
		try {
			result = (task.isComplete() ? task.getResult() : Tasks.await(task, 60, TimeUnit.SECONDS)).getAutocompletePredictions();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}


}
