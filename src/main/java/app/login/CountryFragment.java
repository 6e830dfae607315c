/*
 * Builds a country picker from the country.json asset, sorted by pinyin for Chinese locales or by
 * English name otherwise. It fills two lists: the main list with letter headers and countries, and
 * a side list of section indexes pointing at each header's position. Tapping a country sends it
 * back with action 104, and tapping a section smooth-scrolls the main list to that header.
 */
package app.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.ui.base.ListFragment;
import app.util.JsonUtil;
import app.recycler.SectionSmoothScroller;
import app.data.Country;
import app.client.core.model.SectionIndex;
import app.support.FileLogger;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class CountryFragment extends ListFragment {

    public CountryAdapter countryAdapter;

    @Override
    public void onItemClick(int action, int result, Object param) {
        // Only action 1 is handled: a Country param goes back to the caller with action 104 and
        // the same result, while a SectionIndex scrolls the main list to its stored position.
        if (action == 1) {
            if (param instanceof Country) {
                dispatchResult(104, result, param);
            } else if (param instanceof SectionIndex) {
                SectionIndex index = (SectionIndex) param;
                recyclerView.getLayoutManager().startSmoothScroll(new SectionSmoothScroller(getContext(), index.index));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Back closes the picker through action 1 with the param country.
            dispatchResult(1, 0, "country");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_country, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv = view.findViewById(R.id.title);
        tv.setText(R.string.country_region);

        view.findViewById(R.id.back).setOnClickListener(this);

        Context ctx = view.getContext();
        countryAdapter = new CountryAdapter(this);
        SectionAdapter sectionAdapter = new SectionAdapter(this);

        String text = null;
        try {
            InputStream is = ctx.getAssets().open("country.json");
            // The whole asset is read in one call into a buffer sized by available(), and new
            // String decodes it with the platform default charset, UTF-8 on Android.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer, 0, size);
            is.close();
            text = new String(buffer);
        } catch (Exception e) {
            // On failure text stays null, and the error is only logged when FileLogger is enabled.
            if (FileLogger.isEnabled()) {
                FileLogger.error("FileUtils", "readFromAsset", e);
            }
        }
        Country[] countries = JsonUtil.fromJson(text, Country[].class);
        Locale locale = Locale.getDefault();
        // Countries are sorted and grouped under a header for each first letter
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            Arrays.sort(countries, new Comparator<Country>() {
                @Override
                public int compare(Country o1, Country o2) {
                    return o1.pinyin.compareTo(o2.pinyin);
                }
            });
            // c0 starts as a space, so the first country always opens a header unless its key
            // starts with a space.
            char c0 = ' ';
            for (Country co : countries) {
                char c = co.pinyin.charAt(0);
                // Example: sorted keys Aa, Ab, Ba give rows A, Aa, Ab, B, Ba and side entries A at
                // 0 and B at 3.
                if (c != c0) {
                    String title = String.valueOf(c);
                    c0 = c;
                    countryAdapter.add2(new Country(title));

                    // The header was just appended, so its position is the last index, and its
                    // side entry scrolls there.
                    int position = countryAdapter.getItemCount() - 1;
                    sectionAdapter.add2(new SectionIndex(title, position));
                }
                // displayName is what CountryAdapter shows, so it is set from the name that
                // matches the sort.
                co.displayName = co.nameCN;
                countryAdapter.add2(co);
            }
        } else {
            Arrays.sort(countries, new Comparator<Country>() {
                @Override
                public int compare(Country o1, Country o2) {
                    return o1.nameEN.compareTo(o2.nameEN);
                }
            });
            char c0 = ' ';
            for (Country co : countries) {
                char c = co.nameEN.charAt(0);
                if (c != c0) {
                    c0 = c;
                    countryAdapter.add2(new Country(String.valueOf(c0)));

                    int position = countryAdapter.getItemCount() - 1;
                    sectionAdapter.add2(new SectionIndex(String.valueOf(c0), position));
                }
                co.displayName = co.nameEN;
                countryAdapter.add2(co);
            }
        }

        // onItemClick scrolls this field, so it must be assigned here.
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.setAdapter(countryAdapter);

        RecyclerView sectionView = view.findViewById(R.id.sections);
        sectionView.setLayoutManager(new LinearLayoutManager(ctx));
        sectionView.setAdapter(sectionAdapter);
    }
}
