/*
 * Turns the world's continents and countries into a flat list of rows for a list view and handles
 * taps on those rows. In progress mode the rows start with a total row for the whole world,
 * followed by each continent with only its selected countries. In edit mode each continent is
 * followed by all its countries, or by only those matching the filter string. getCount and getItem
 * walk the continents in the same way, so the two must be changed together. setWorld has to be
 * called before the list asks for rows.
 */
package se.tellatix.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class CountryAdapter extends BaseAdapter
		implements AdapterView.OnItemClickListener {
	
	private final Context context;
	private World world;
	private String filter;
	private boolean editMode;
	
	public CountryAdapter(Context ctx)
	{
		context = ctx;
		filter = null;
	}
	
	public void setWorld(World aWorld)
	{
		world = aWorld;
	}
	
	/**
	 * An empty string becomes null, so "no filter" has a single form; notifyDataSetChanged makes
	 * the list ask getCount again.
	 */
	public void setFilterString(String aFilter)
	{
		filter = aFilter;
		if (filter != null && aFilter.length() == 0)
			filter = null;
		notifyDataSetChanged();
	}
	
	public void setEditMode(boolean isEditMode)
	{
		editMode = isEditMode;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int rowCount;

		// Filtered rows keep a header for every continent, even one with no matching countries, so
		// the count is continents plus matches.
		if (editMode == true && filter != null && !filter.equals("")) // filtered search
		{
			int countryCount = 0;
			// How many rows does the list have?
			for (int contIndex = 0; contIndex < world.getContinentCount(); ++contIndex)
			{
				Continent currentContinent = world.getContinent(contIndex);
				countryCount += world.getFilteredCountriesCountOnContinent(currentContinent, filter);
			}
			rowCount = world.getContinentCount() + countryCount;
		}
		else if (editMode == false) // progress list
		{
			int countryCount = 0;
			// How many rows does the list have?
			for (int contIndex = 0; contIndex < world.getContinentCount(); ++contIndex)
			{
				Continent currentContinent = world.getContinent(contIndex);
				countryCount += world.getSelectedCountriesCountOnContinent(currentContinent);
			}
			// Example: two continents with 2 and 1 selected countries give 1 + 2 + 3 = 6 rows.
			rowCount = 1 + world.getContinentCount() + countryCount; // + 1 for the total bar at the top
		}
		else // editMode == true // show all
		{
			rowCount = world.getContinentCount() + world.getCountryCount();
		}

		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0 && editMode == false)
			return world; // world has total progress
				
		// Shifting the position past the total row lets every branch below count from zero at the
		// first continent header.
		if (editMode == false)
			position--;
		
		if (editMode == true && filter != null && !filter.equals("")) // filtered search
		{
			int currentFilteredCount;
			// Each continent takes one header row followed by its matching countries, and
			// tmpPosition shrinks by those counts until it falls inside one continent's block.
			int tmpPosition = position;
			Continent currentSection = null;

			// Figure out which kind of entity it is
			for (int contIndex = 0; contIndex < world.getContinentCount(); ++contIndex)
			{
				currentSection = world.getContinent(contIndex);
				if (tmpPosition == 0)
					return currentSection;
				tmpPosition--;

				// How many rows does the current section contain?
				currentFilteredCount = world.getFilteredCountriesCountOnContinent(currentSection, filter);
				if (tmpPosition < currentFilteredCount)
				{
					return world.getFilteredCountryOnContinent(currentSection, tmpPosition, filter);
				}
				tmpPosition -= currentFilteredCount;
			}
		} else if (editMode == false) // progress list
		{
			// Example with continent A (2 selected) and continent B (1 selected): position 4
			// becomes 3, passes A's header (2) and A's two countries (0), then returns B's header.
			int tmpPosition = position;
			Continent currentSection = null;

			// Figure out which kind of entity it is
			for (int contIndex = 0; contIndex < world.getContinentCount(); ++contIndex)
			{
				currentSection = world.getContinent(contIndex);
				if (tmpPosition == 0)
					return currentSection;
				tmpPosition--;

				// How many rows does the current section contain?
				int selectedCount = world.getSelectedCountriesCountOnContinent(currentSection);
				if (tmpPosition < selectedCount)
				{
					return world.getSelectedCountryOnContinent(currentSection, tmpPosition);
				}
				tmpPosition -= selectedCount;
			}
		}
		else // editMode == true // show all
		{
			int tmpPosition = position;
			Continent currentSection = null;
			
			// Figure out which kind of entity it is
			for (int contIndex = 0; contIndex < world.getContinentCount(); ++contIndex)
			{
				currentSection = world.getContinent(contIndex);
				if (tmpPosition == 0)
					return currentSection;
				tmpPosition--;
				
				// How many rows does the current section contain?
				if (tmpPosition < currentSection.getCountryCount())
				{
					return currentSection.getCountry(tmpPosition);
				}
				tmpPosition -= currentSection.getCountryCount();
			}
		}
		
		// Reached when the position lies past the last continent's block.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The total row's id is the world's own entity id, matching the object that getItem
		// returns for that row.
		if (position == 0 && editMode == false)
			return world.getEntityId();
		
		WorldEntity item = (WorldEntity)getItem(position);
		return item.getEntityId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated from the entity's own layout, so continent rows and country rows
        // can look different. The world's value for the entity is shown as a percentage by a
        // continent and read as a selected flag by a country.
        WorldEntity entity = (WorldEntity)getItem(position);
        LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(entity.getViewResourceId(), null);
        int value = world.getValueByEntityId(entity.getEntityId());
        entity.configureView(rowView, editMode, value);
		
		return rowView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks the country up by row id rather than by position, so the header view that the list
		// adds ahead of the rows does not shift the lookup. When no country has that id, the tap
		// is ignored.
		Country c = world.getCountryByEntityId(id);
		if (c != null)
		{
			if (editMode == true)
			{
				world.toggleCountrySelected(c);
				// The refresh redraws the rows, so the toggled country's check image and colour
				// update.
				notifyDataSetChanged();
			}
			else
			{
				// Outside edit mode a tap opens the country's Wikipedia article by its wiki name,
				// in whatever app handles the view intent.
				String link = "http://en.wikipedia.org/wiki/" + c.getWikiName();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				context.startActivity(i);
			}
		}
	}

}
