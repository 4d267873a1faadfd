/*
 * Groups countries under a named continent and draws it as a section row in the country list.
 * Countries are appended with addCountry and put into case-insensitive name order by sort. In the
 * progress view the row also shows a percentage that the adapter passes in.
 */
package se.tellatix.app;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Continent extends WorldEntity {
	private ArrayList<Country> countries;
	private String name;
	
	public Continent(String aName, long entityId)
	{
		super(entityId);
		name = aName;
		countries = new ArrayList<Country>();
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	public int getCountryCount()
	{
		return countries.size();
	}
	
	public Country getCountry(int index)
	{
		return countries.get(index);
	}

	public void addCountry(Country aCountry)
	{
		countries.add(aCountry);	
	}

	/**
	 * Returns the backing list itself, not a copy, so changes made by callers alter this
	 * continent's countries.
	 */
	public ArrayList <Country> getCountries()
	{
		return countries;
	}
	
	public void sort()
	{
		Collections.sort(countries, new CountryComparator());
	}
	
	@Override
	public int getViewResourceId() {
		return R.layout.rowlayout_section;		
	}

	@Override
	public void configureView(View rowView, boolean editMode, int percentage) {
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		textView.setText(getName());

		TextView percentTextView = (TextView) rowView.findViewById(R.id.percentLabel);
		// Edit mode blanks the percentage, so section rows show only the continent name.
		if (editMode == true)
		{
			percentTextView.setText("");
		}
		else
		{
			percentTextView.setText(percentage + "%");
		}
	}
	
	private static class CountryComparator implements Comparator<Country>
	{
		@Override
		public int compare(Country lhs, Country rhs) {
			// Ignoring case puts "benin" before "Chad", where a plain compareTo would put "Chad"
			// first because uppercase letters sort below lowercase ones.
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}
}
