/*
 * Lets the user choose one category from the subcategories of parent 2 fetched from the server,
 * and returns it to the calling screen as an activity result. onCreate reads the preselected
 * category and exit transition, and wsGetSubCategorys fills listCategorys and the parallel option
 * list shown by OptionAdapter. Tapping an option maps it back to a Category by name and finishes
 * with RESULT_OK. Back and the toolbar arrow finish with RESULT_CANCELED. While loading or after
 * an error, withoutConexionView replaces the list, and its refresh callback repeats the request.
 */
package talrinia.talrinia.com.talrinia.ui.search.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Option;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.OptionAdapter;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.util.MyApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCategoryFashionActivity extends BaseActivity {

    public ImageView imageViewToolbarBack;
    public WithoutConexionView withoutConexionView;

    public RecyclerView recyclerViewSubCategorys;

    /**
     * The option whose category equals this one is created with its third Option argument set to
     * true. Matching uses Category.equals.
     */
    public Category categorySelected;
    public boolean onlyWhoHaveProducts;
    /**
     * Transition used when finishing. It defaults to NONE when the extras lack the key.
     */
    public TypeEntry typeClose;

    /**
     * Replaced wholesale by each successful response body. The tap handler searches it by name.
     */
    public List<Category> listCategorys;
    /**
     * The adapter holds this exact list, so it is only cleared and refilled, never reassigned.
     */
    public ArrayList<Option> listOptionsCategorys;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category_fashion);

        //Inicializar Variables
        imageViewToolbarBack = (ImageView) findViewById(R.id.imageView_ToolbarBack);
        withoutConexionView = (WithoutConexionView) findViewById(R.id.withoutConexionView);
        recyclerViewSubCategorys = (RecyclerView) findViewById(R.id.recyclerView_SubCategorys);

        // poner la barra de estado de color blanca
        ponerStatusBarColorClaro(R.color.blanco_fcfcfc);

        Bundle bundle = getIntent().getExtras();
        //Variables recibidas
        if (bundle != null) {
            categorySelected = bundle.containsKey("category") ? (Category) bundle.getSerializable("category") : null;
            onlyWhoHaveProducts = (bundle.containsKey("onlyWhoHaveProducts") && bundle.getBoolean("onlyWhoHaveProducts"));
            typeClose = bundle.containsKey("typeClose") ? (TypeEntry) bundle.getSerializable("typeClose") : TypeEntry.NONE;
        }

        listCategorys = new ArrayList<>();
        listOptionsCategorys = new ArrayList<>();

        //Eventos
        events();

        //Poner vistas en su estado inicial
        ponerVistasEnEstadoInicial();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backToActivityWithResult(null);
    }

    public final void events() {
        // The toolbar arrow finishes with RESULT_CANCELED and no category.
        imageViewToolbarBack.setOnClickListener(view -> backToActivityWithResult(null));

        // The refresh callback repeats the same fetch with parent 2.
        withoutConexionView.setiCallBackRefresh(() -> wsGetSubCategorys(2));

    }

    public final void ponerVistasEnEstadoInicial() {

        // Maps the tapped option back to a category by comparing names. If several categories
        // share that name, each match logs the click and calls backToActivityWithResult.
        IcallBackItemOptionSelected icallBackItemOptionSelected = (optionSelected, position) -> {

            for (Category categoria : listCategorys) {
                if (categoria.getName().equals(((Option) optionSelected).getName())) {

                    registerFirebaseEventClick(SelectCategoryFashionActivity.class.getSimpleName(), "Category", categoria, null);
                    backToActivityWithResult(categoria);
                }
            }
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // Draws a separator drawable between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation));
        recyclerViewSubCategorys.addItemDecoration(dividerItemDecoration);

        recyclerViewSubCategorys.setLayoutManager(linearLayoutManager);
        recyclerViewSubCategorys.setAdapter(new OptionAdapter(getActivity(), listOptionsCategorys, false, true, false, icallBackItemOptionSelected));

        wsGetSubCategorys(2);

    }

    public void wsGetSubCategorys(int father){
        // The list stays hidden and the loading view shows until a response arrives.
        withoutConexionView.setVisibility(View.VISIBLE);
        withoutConexionView.showLoading();
        recyclerViewSubCategorys.setVisibility(View.GONE);

        Call<List<Category>> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getSubCategories(father);

        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(@NonNull Call<List<Category>> call, @NonNull Response<List<Category>> response) {

                if (response.isSuccessful()) {
                    // Rebuilds the options from the new categories in the same order, flagging
                    // only the one equal to categorySelected.
                    listCategorys = response.body();
                    listOptionsCategorys.clear();


                    for (Category category : listCategorys) {
                        if(category.equals(categorySelected)) {
                            listOptionsCategorys.add(new Option(category.getName(), false, true, ""));
                        } else {
                            listOptionsCategorys.add(new Option(category.getName(), false, false, ""));
                        }
                    }

                    if (recyclerViewSubCategorys.getAdapter() != null) {
                        recyclerViewSubCategorys.getAdapter().notifyDataSetChanged();
                    }

                    // Each load scrolls back to the top of the list.
                    recyclerViewSubCategorys.smoothScrollToPosition(0);

                    withoutConexionView.setVisibility(View.GONE);

                    recyclerViewSubCategorys.setVisibility(View.VISIBLE);

                } else {
                    // For an unsuccessful response, the error view replaces the list and the
                    // status is reported to Crashlytics.
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar las categorias. Vuelva a intentarlo más tarde.");
                    recyclerViewSubCategorys.setVisibility(View.GONE);

                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Category>> call, @NonNull Throwable t) {

                // On a network failure, the list hides behind the error view, whose message asks
                // the user to tap the logo to retry.
                recyclerViewSubCategorys.smoothScrollToPosition(0);

                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar las categorias. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                recyclerViewSubCategorys.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });

    }

    /**
     * A non-null category is returned under "categorySelected" with RESULT_OK. Null finishes with
     * RESULT_CANCELED and an empty intent. Either way the activity closes with typeClose.
     */
    public void backToActivityWithResult(Category result) {
        Intent intent = new Intent();
        if (result != null) {
            intent.putExtra("categorySelected", result);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finishActivityWithBackTypeEntry(typeClose);
    }

}
