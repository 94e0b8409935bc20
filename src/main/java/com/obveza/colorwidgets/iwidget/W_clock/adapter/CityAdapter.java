/*
 * Shows a list of City entries in a RecyclerView, each row reading "shortName, countryName", and
 * narrows it with a substring search. addCities appends to both the full list and the shown list,
 * and filter rebuilds the shown list from the full one. Binding and click handling both index the
 * shown list, so positions always refer to what is on screen.
 */
package com.obveza.colorwidgets.iwidget.W_clock.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter {
    private final OnCityClickListener listener;
    /**
     * allCities keeps every city ever added; filteredCities is the subset currently displayed, and
     * its size is the item count.
     */
    private final ArrayList<City> allCities = new ArrayList<>();
    private final ArrayList<City> filteredCities = new ArrayList<>();

    public CityAdapter(OnCityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns a CityHolder.
        bindCity((CityHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return filteredCities.size();
    }

    public void bindCity(CityHolder holder, int position) {
        City item = filteredCities.get(position);
        holder.nameText.setText(item.shortName + ", " + item.countryName);
    }

    public void filter(String query) {
        filteredCities.clear();
        for (City city : allCities) {
            // The query is compared as given against lowercased fields, so only a lowercase query
            // can match, and an empty query keeps every city.
            if (city.countryName.toLowerCase().contains(query) || city.name.toLowerCase().contains(query) || city.alpha3Code.toLowerCase().contains(query) || city.shortName.toLowerCase().contains(query)) {
                filteredCities.add(city);
            }
        }
        notifyDataSetChanged();
    }

    public void addCities(ArrayList<City> cities) {
        allCities.addAll(cities);
        // No duplicate check is made, so adding the same cities twice lists them twice.
        filteredCities.addAll(cities);
        notifyDataSetChanged();
    }

    public CityHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_world_clock, parent, false);
        return new CityHolder(view);
    }

    public interface OnCityClickListener {
        void onItemClick(City item);
    }

    class CityHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        public CityHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_time);
            // The position from getAdapterPosition() indexes the filtered list, so the city
            // reported matches what is shown after filtering.
            nameText.setOnClickListener(v -> listener.onItemClick(filteredCities.get(getAdapterPosition())));
        }
    }
}
