/*
 * Shows a searchable list of cities as "name, country" rows in a RecyclerView. allCities keeps
 * every city added; filteredCities is what the list shows, and positions refer to it. addCities
 * appends to both lists, and filter rebuilds the shown list from the full one. Tapping a row's
 * name reports the city at that row's current position in the filtered list.
 */
package com.obveza.colorwidgets.iwidget.W_weather.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> {
    private final OnCityClickListener listener;
    private final ArrayList<CityInfo> allCities = new ArrayList<>();
    private final ArrayList<CityInfo> filteredCities = new ArrayList<>();

    public CityAdapter(OnCityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new CityHolder(view);
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        CityInfo item = filteredCities.get(position);
        holder.nameText.setText(item.name + ", " + item.country);
    }

    @Override
    public int getItemCount() {
        return filteredCities.size();
    }

    /**
     * The query comes lower-cased and is matched against the lower-cased city and country names;
     * an empty query matches every city.
     */
    public void filter(String query) {
        filteredCities.clear();
        for (CityInfo city : allCities) {
            // contains is case-sensitive, so the query has to be lower-case already to match the
            // lower-cased names.
            if (city.name.toLowerCase().contains(query) || city.country.toLowerCase().contains(query)) {
                filteredCities.add(city);
            }
        }
        notifyDataSetChanged();
    }

    public void addCities(ArrayList<CityInfo> cities) {
        allCities.addAll(cities);
        // New cities are shown at once, without being matched against the last query; the next
        // filter call applies the query to them.
        filteredCities.addAll(cities);
        notifyDataSetChanged();
    }

    public interface OnCityClickListener {
        void onCitySelected(CityInfo city);
    }

    class CityHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public CityHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            // The position is read at click time and indexes filteredCities, so the listener gets
            // the city as it is shown after filtering.
            nameText.setOnClickListener(v -> listener.onCitySelected(filteredCities.get(getAdapterPosition())));
        }
    }
}
