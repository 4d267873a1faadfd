/*
 * Loads a world map from a JSON object into continents and countries and keeps the set of
 * countries the player has selected, stored by country code. The constructor gives every entity a
 * sequential id and fills lookups by code, by id and by continent name. Index-based accessors then
 * walk a fixed continent order, the sorted code list or each continent's sorted countries,
 * optionally keeping only names whose lowercased form starts with a filter. getValueByEntityId
 * turns an id into a display value: 1 or 0 for a country, or a percentage selected for a continent
 * or the whole world.
 */
package se.tellatix.app;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for loading a world map from its JSON description and saves the player's selected
 * countries in an instance of this class. Countries and continents are saved as well.
 */
public class World extends WorldEntity {
    private ArrayList<String> continentNames; // continent names in display order
    private HashMap<String, Continent> continents;
    private ArrayList<String> countryCodes; // sorted list of country codes - used for listing all countries
    private HashMap<String, Country> countries;
    /**
     * Keyed by the id narrowed to int; countries are numbered after all continents, so no key here
     * equals a continent id or the world's id 0.
     */
    private HashMap<Integer, Country> countriesById;
    /**
     * Membership is tested by code, so any Country object with the same code counts as selected.
     */
    private HashSet<String> selectedCountryCodes;
    
    /**
     * Constructor.
     * @param world the JSON description of the map to load
     */
    public World(JSONObject world) throws JSONException {
        super(0);
        selectedCountryCodes = new HashSet<String>();

        // Shared counter: the world is 0, sections get 1..n in JSON order and countries continue
        // from n+1, e.g. with 7 sections the first country gets id 8.
        long entityId = 0;
        
        // Image parameters are looked up by country name, not code, and getJSONObject throws
        // JSONException if a country has no entry.
        JSONObject entityImages = world.getJSONObject("entityImages");

        // Force the order of the continents.
        continentNames = new ArrayList<String>();
        // getContinent resolves an index through this list, so a listed name absent from
        // "sections" yields null there.
        continentNames.add("Europe");
        continentNames.add("Asia");
        continentNames.add("North America");
        continentNames.add("South America");
        continentNames.add("Oceania");
        continentNames.add("Africa");
        continentNames.add("Antarctica");

        JSONArray sectionsJson = world.getJSONArray("sections");
        continents = new HashMap<String, Continent>();
        for (int i = 0; i < sectionsJson.length(); ++i) {
            String name = sectionsJson.getString(i);
            // Pre-increment makes the first continent id 1, leaving 0 for the world.
            Continent continent = new Continent(name, ++entityId);
            continents.put(name, continent);
        }

        JSONArray entitiesJson = world.getJSONArray("entities");
        countries = new HashMap<String, Country>();
        countryCodes = new ArrayList<String>();
        countriesById = new HashMap<Integer, Country>();

        for (int i = 0; i < entitiesJson.length(); ++i) {
            Country country = new Country(entitiesJson.getJSONObject(i), ++entityId);
            country.setImageParameters(entityImages.getJSONObject(country.getName()));
            countryCodes.add(country.getCode());
            countries.put(country.getCode(), country);
            countriesById.put((int)country.getEntityId(), country);
            // The country's continent name must match a section name, otherwise continent is null
            // and addCountry throws NullPointerException.
            Continent continent = continents.get(country.getContinentName());
            continent.addCountry(country);
        }
        
        // Sorted once after loading, so getCountryCode(index) returns codes in alphabetical order.
        Collections.sort(countryCodes);
        
        // Fixes the order that the filtered and selected index lookups below walk.
        for (Continent continent : continents.values()) {
            continent.sort();
        }
    }
    
    int getContinentCount() {
        return continents.size();
    }
    
    Continent getContinent(int index) {
        return continents.get(continentNames.get(index));
    }
    
    
    int getCountryCount() {
        return countryCodes.size();
    }
    
    String getCountryCode(int index) {
        return countryCodes.get(index);
    }
    
    /**
     * Paired with getFilteredCountryOnContinent; both must get the same filter so indexes agree.
     * The filter is not lowercased, so one with capitals matches nothing, and an empty filter
     * matches every country.
     */
    int getFilteredCountriesCountOnContinent(Continent continent, String filter) {
        int count = 0;
        for (Country country : continent.getCountries()) {
            if (country.getName().toLowerCase().startsWith(filter)) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Returns the index-th matching country, counting from 0, or null when index is at least the
     * matching count.
     */
    Country getFilteredCountryOnContinent(Continent continent, int index, String filter) {
        int count = 0;
        for (Country country : continent.getCountries()) {
            if (country.getName().toLowerCase().startsWith(filter)) {
                if (count == index) {
                    return country;
                }
                ++count;
            }
        }
        return null;
    }
    
    //
    // Selected countries
    //
    
    int getSelectedCountriesCount() {
        return selectedCountryCodes.size();
    }
    
    int getSelectedCountriesCountOnContinent(Continent continent) {
        int count = 0;
        for (Country country : continent.getCountries()) {
            if (isCountrySelected(country)) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Same walk as the filtered lookup, returning null when fewer than index+1 countries are
     * selected.
     */
    Country getSelectedCountryOnContinent(Continent continent, int index) {
        int count = 0;
        for (Country country : continent.getCountries()) {
            if (isCountrySelected(country)) {
                if (count == index) {
                    return country;
                }
                ++count;
            }
        }
        return null;
    }

    HashSet<String> getSelectedCountryCodes() {
        // Returns the field itself, so changes made through it change the selection.
        return selectedCountryCodes;
    }

    void setSelectedCountryCodes(Set<String> selectedCountryCodes) {
        // Copies the argument, so later edits to the caller's set do not affect this world.
        this.selectedCountryCodes = new HashSet<String>(selectedCountryCodes);
    }
    
    //
    // Operations
    //
    
    Country getCountry(String code) {
        return countries.get(code);
    }
    
    Country getCountryByEntityId(long entityId) {
        return countriesById.get((int)entityId);
    }

    void toggleCountrySelected(Country country) {
        if (selectedCountryCodes.contains(country.getCode())) {
            selectedCountryCodes.remove(country.getCode());
        } else {
            selectedCountryCodes.add(country.getCode());
        }
    }

    boolean isCountrySelected(Country country) {
        return selectedCountryCodes.contains(country.getCode());
    }

    int getValueByEntityId(long entityId) {
        int value = 0;
        Country country = countriesById.get((int)entityId);
        if (country != null) {
            if (isCountrySelected(country)) {
                    value = 1;
            }
        } else {
            if (entityId == 0){ // world
                // Float arithmetic then truncation, e.g. 2 selected of 3 countries gives 66.
                value = (int) (100.0f * selectedCountryCodes.size() / countryCodes.size());
            } else if (entityId < getContinentCount() + 1) { // continents - first id is 1
                // Continent ids follow the order of "sections", not the display order, so the
                // continent is found by its id.
                Continent continent = null;
                for (Continent candidate : continents.values()) {
                    if (candidate.getEntityId() == entityId) {
                        continent = candidate;
                    }
                }
                // For example 3 selected of 12 countries on the continent gives 25.
                value = (int) (100.0f * getSelectedCountriesCountOnContinent(continent) / continent.getCountryCount());
            }
        }
        return value;
    }

	int getVisitedPercentage() {
        // Same figure getValueByEntityId(0) returns.
        return (int)(100.0f * selectedCountryCodes.size() / countryCodes.size());
	}

    //
    // Layout
    //

    @Override
    public String getName() {
        return "World";
    }
    
    @Override
    public int getViewResourceId() {
        return R.layout.rowlayout_world;
    }

    @Override
    public void configureView(View rowView, boolean editMode, int value) {
        TextView labelTextView = (TextView) rowView.findViewById(R.id.label);
        TextView percentLabelTextView = (TextView) rowView.findViewById(R.id.percentLabel);
        // In edit mode the row turns into a prompt and hides the percentage.
        if (editMode) {
            labelTextView.setText("Select Countries");
            percentLabelTextView.setText("");
        } else {
            labelTextView.setText(getName());
            // value is whatever the caller computed, normally the world percentage.
            percentLabelTextView.setText(Integer.toString(value) + "%");
        }
    }
}
