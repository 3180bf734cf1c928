/*
 * Dialog that lists all countries, narrows them as the user types in a search field, and reports a
 * tapped country to the listener supplied through newInstance. Both lists are rebuilt each time
 * the view is created. The adapter holds filteredCountries itself, so filtering rewrites that list
 * in place and then refreshes the adapter.
 */
package country.picker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import java.util.ArrayList;

/**
 * Countries and regions selector
 */
public class CountryPickerDialogFragment extends DialogFragment {

    /**
     * Held only as a field set by newInstance; when it is null, picks are not reported.
     */
    public PickListener pickListener;
    public final ArrayList<Country> allCountries = new ArrayList<>();
    public final ArrayList<Country> filteredCountries = new ArrayList<>();

    private void onCountryPicked(Country country) {
        // U2() runs before the listener is notified.
        U2();
        if (pickListener != null) {
            pickListener.onPicked(country);
        }
    }

    public static CountryPickerDialogFragment newInstance(PickListener pickListener) {
        CountryPickerDialogFragment fragment = new CountryPickerDialogFragment();
        fragment.pickListener = pickListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_picker, container, false);
        EditText searchView = inflate.findViewById(R.id.et_search);
        RecyclerView recyclerView = inflate.findViewById(R.id.rv_country_or_region);

        // Clearing first keeps the lists from doubling if the view is created again for the same
        // fragment.
        allCountries.clear();
        allCountries.addAll(Country.getAll());
        filteredCountries.clear();
        filteredCountries.addAll(allCountries);

        CountryAdapter adapter = new CountryAdapter(B());
        adapter.setItemClickListener(this::onCountryPicked);
        // Passes the list itself rather than a copy, which is what lets afterTextChanged filter in
        // place.
        adapter.setItems(filteredCountries);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(B()));
        searchView.addTextChangedListener(new TextWatcher() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void afterTextChanged(Editable s) {
                // Case-insensitive substring match against keyword, name and getName(). An empty
                // query matches every country, since any string contains "". E.g. typing "AUS"
                // keeps each country whose keyword or either name contains "aus".
                String q = s.toString();
                filteredCountries.clear();
                for (Country country : allCountries) {
                    if (country.keyword.toLowerCase().contains(q.toLowerCase())
                            || country.name.toLowerCase().contains(q.toLowerCase())
                            || country.getName().toLowerCase().contains(q.toLowerCase())) {
                        filteredCountries.add(country);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        return inflate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // A window feature must be requested before content is attached, so it is requested
            // here on the newly built dialog.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }
}
