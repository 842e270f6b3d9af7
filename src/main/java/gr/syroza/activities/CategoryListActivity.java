/*
 * Shows the child categories of one parent category as a tappable list and opens the result screen
 * for the chosen one. The parent id comes in the "category" extra. The request goes out only when
 * a location is available. The answer arrives through onSuccess or onFail, and both hide the
 * progress indicator before they fill the list or show an error.
 */
package gr.syroza.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.other.CategoriesListItem;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;

public class CategoryListActivity extends BaseActivity implements Handler<CategoriesListItem> {

    private static final String TAG = "CategoryListActivity";

    private CircularProgressView progressView;
    private ListView resultList;
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list_activity);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        resultList = (ListView) findViewById(R.id.resultList);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            category = (String)extras.get("category");
        }

        // Without a location, no request is made and the location dialog is shown instead. A
        // missing category extra also skips the request, and the progress indicator is left as
        // laid out.
        if (SyrozaApi.isLocationAvailable()) {
            if (category != null)
                SyrozaApi.getCategoriesList(CategoryListActivity.this,category,"3");
        } else {
            super.showLocationDialog();
        }
    }

    /**
     * The adapter gets a copy of the list, while the click handler reads the original items. Both
     * keep the same order, so a position maps to the same category in each.
     */
    private void loadItems(final List<CategoriesListItem> items) {
        CategoryListAdapter itemsAdapter = new CategoryListAdapter(this, new ArrayList<>(items));
        resultList.setAdapter(itemsAdapter);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CategoryListActivity.this, ResultScreenActivity.class);
                // The numeric id is sent as a string, so 42 becomes "42", under the same
                // "category" key that this screen reads.
                intent.putExtra("category", items.get(position).getID() + "");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onSuccess(Container<CategoriesListItem> container) {
        Log.d(TAG,"onSuccess "+container.getItems().size());
        progressView.setVisibility(View.GONE);
        // Only the first returned item is used, and its children become the rows, so the container
        // must hold at least one item.
        loadItems(container.getItems().get(0).getChildCategories());
    }

    @Override
    public void onFail(String errorMessage) {
        progressView.setVisibility(View.GONE);
        super.showFailDialog(errorMessage);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Binds categories to rows by position, and each row shows the category description. getItemId
     * widens the category id to long.
     */
    public class CategoryListAdapter extends BaseAdapter {
        private final String TAG = CategoryListAdapter.class.getSimpleName();
        protected ArrayList<CategoriesListItem> items;
        LayoutInflater inflater;
        Context context;

        public CategoryListAdapter(Context context, ArrayList<CategoriesListItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) items.get(position).getID();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoriesListItem item = items.get(position);
            // A new row is inflated on every call and convertView is not reused, so the divider
            // made visible for row 0 cannot carry over to other rows.
            View v = inflater.inflate(R.layout.category_row, parent, false);
            if (position == 0) v.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.categoryName)).setText(item.getDescription());
            return v;
        }
    }
}
