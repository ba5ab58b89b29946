/*
 * Shows a dialog that lists countries and lets the user pick one. The list comes from three
 * parallel resource arrays: names, request params and flag drawables. When OK is pressed, the
 * chosen param is stored under the "COUNTRY" preference. The constructor builds the country list
 * before the views, because the adapter is created over that same list object. That list is shared
 * state: row clicks go through clickListener, which clears every item's flag, sets the clicked one
 * and refreshes the adapter. saveCountry later reads the flags from the same objects, and only the
 * OK button writes anything.
 */
package core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.preference.VSPref;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppStoreDialog extends Dialog implements View.OnClickListener {

    /**
     * Built once by initCountries and handed by reference to the adapter, so flag changes made
     * here show up on the next adapter refresh.
     */
    private ArrayList<CountryItem> countries;
    private RecyclerView recyclerView;
    private CountryAdapter adapter;

    public AppStoreDialog(Context context) {
        super(context, R.style.GameDialog);
        setContentView(R.layout.dialog_appstore);
        // Must run before initViews, which passes countries to the adapter; reversed, the adapter
        // would hold null and report zero items.
        initCountries();
        initViews(context);
    }

    /**
     * Stops at the first selected item, so at most one value is written; with no item selected,
     * the stored preference is left unchanged.
     */
    private void saveCountry(List<CountryItem> countryItems) {
        for (CountryItem item : countryItems) {
            String country = item.param;
            if (item.selected) {
                VSPref.set(getContext(), "COUNTRY", country);
                break;
            }
        }
    }

    private String getSavedCountry() {
        String country = VSPref.getString(getContext(), "COUNTRY");
        return country;
    }

    /**
     * Entry i of the names, params and flags arrays together describe one country; a flag entry
     * that is not a resource comes back as id 0.
     */
    private void initCountries() {
        if (countries == null) {
            Resources res = getContext().getResources();
            String names[] = res.getStringArray(R.array.country_names);
            String params[] = res.getStringArray(R.array.country_request_params);

            TypedArray typedArray = getContext().getResources().obtainTypedArray(R.array.country_flags);
            int n = typedArray.length();
            int flagResIds[] = new int[n];
            for (int i = 0; i < n; i++) {
                flagResIds[i] = typedArray.getResourceId(i, 0);
            }
            // The typed array is recycled once the ids are copied out, since nothing reads it
            // afterwards.
            typedArray.recycle();

            countries = new ArrayList<>();
            final String selectedCountry = getSavedCountry();


            if (names.length != params.length && names.length != flagResIds.length) {
                throw new IllegalStateException("array lengths error!");
            }

            // At least one country is required so that the fallback below can select index 0.
            if (names.length <= 0) {
                throw new IllegalArgumentException("array is empty");
            }


            boolean find = false;
            for (int i = 0, length = names.length; i < length; i++) {
                int flagResId = flagResIds[i];
                String name = names[i];
                String param = params[i];
                // The match ignores case, so a saved "us" selects the item whose param is "US".
                boolean selected = param.equalsIgnoreCase(selectedCountry);
                if (selected) {
                    find = true;
                }
                CountryItem c = new CountryItem(flagResId, name, param, selected);
                countries.add(c);
            }

            // nothing saved yet: preselect the first country
            if (!find) {
                // This also covers a saved value that matches no param, so the dialog opens with
                // at least one row checked.
                CountryItem first = countries.get(0);
                first.selected = true;
            }
        }
    }

    private interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * Row clicks arrive here with the adapter position. Clearing every flag first keeps the choice
     * single, and the full refresh re-binds all checkboxes so the previously checked row is
     * unchecked.
     */
    private OnItemClickListener clickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            clearSelection(countries);
            countries.get(pos).selected = true;
            if (adapter != null) {
                // refresh all items
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void initViews(Context context) {
        recyclerView = findViewById(R.id.recyclerview_appstore);
        View cancel = findViewById(R.id.btn_appstore_cancel);
        cancel.setOnClickListener(this);
        View ok = findViewById(R.id.btn_appstore_ok);
        ok.setOnClickListener(this);

        LinearLayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        adapter = new CountryAdapter(context, countries, clickListener);
        recyclerView.setAdapter(adapter);
        // Sizes the window from the screen metrics once the content is set; see setDialogSize for
        // the width and height rule.
        setDialogSize(0.9);
    }

    private void clearSelection(List<CountryItem> countryItems) {
        for (CountryItem item : countryItems) {
            item.selected = false;
        }
    }

    /**
     * Both buttons end in dismiss; only OK persists the current selection before closing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_appstore_cancel == id) {
            // cancel only dismisses
        } else if (R.id.btn_appstore_ok == id) {
            saveCountry(countries);
        }
        dismiss();
    }

    private static class CountryViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public CheckBox checkBox;

        /**
         * The position is read at click time rather than captured at bind time, so the listener
         * receives the row's current index into countries.
         */
        public CountryViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            icon = itemView.findViewById(R.id.appstore_item_icon);
            title = itemView.findViewById(R.id.appstore_item_title);
            checkBox = itemView.findViewById(R.id.appstore_item_checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    listener.onItemClick(v, pos);
                }
            });
        }
    }

    /**
     * The adapter is a raw type, so onBindViewHolder casts to CountryViewHolder; the cast holds
     * because createHolder only builds that type.
     */
    private static class CountryAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<CountryItem> items;
        private OnItemClickListener listener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CountryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CountryAdapter(Context context, ArrayList<CountryItem> items, OnItemClickListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
        }

        public CountryViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_appstore_item, parent, false);
            CountryViewHolder itemHolder = new CountryViewHolder(view, listener);
            return itemHolder;
        }

        public void bindHolder(CountryViewHolder holder, int position) {
            CountryItem item = items.get(position);
            holder.icon.setImageResource(item.flagResId);
            holder.title.setText(item.name);
            // The checkbox is set from item.selected on every bind, so after notifyDataSetChanged
            // each row shows the model's flag.
            holder.checkBox.setChecked(item.selected);
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero items instead of failing.
            return items == null ? 0 : items.size();
        }


    }

    /**
     * Mutable row model shared by the list and the adapter; selected is the only field changed
     * after construction.
     */
    private static class CountryItem {
        public int flagResId;
        public String name;
        public String param;
        public boolean selected;

        public CountryItem(int flagResId, String name, String param, boolean selected) {
            this.flagResId = flagResId;
            this.name = name;
            this.param = param;
            this.selected = selected;
        }
    }

    /**
     * Width is ratio times the screen width, and height is (ratio - 0.25) times the screen height.
     * With 0.9 on a 1080x1920 screen this gives 972 by about 1248 pixels.
     */
    private void setDialogSize(double ratio) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        lp.width = (int) (d.widthPixels * ratio);
        lp.height = (int) (d.heightPixels * (ratio - 0.25));
        dialogWindow.setLayout(lp.width, lp.height);
    }

}
