/*
 * Holds one country's code, display name, continent name and wiki article name, plus the placement
 * of its overlay image on the map, and draws it as a row in the country list. The identity fields
 * come from a JSON definition or from direct values in a constructor. The image fields are filled
 * later by setImageParameters, and until then the image name is null and the numbers are zero. In
 * edit mode the row shows a check image and a text colour that depend on the value passed in.
 */
package se.tellatix.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Country extends WorldEntity {
	private String code, name, wikiName;
	private String imageName;
	private int imageX, imageY, imageWidth, imageHeight, imageZIndex;
	private String continentName;

	/**
	 * Every key is read with getString, so a definition lacking any of them throws JSONException.
	 * The continent name is stored from the "section" key.
	 */
	public Country (JSONObject countryDef, long entityId) throws JSONException
	{
		super(entityId);
		code = countryDef.getString("code");
		name = countryDef.getString("name");
		continentName = countryDef.getString("section");
		wikiName = countryDef.getString("wiki");
	}
	
	public Country(String aCode, String aName, String aContinentName, String aWikiName, long entityId)
	{
		super(entityId);
		code = aCode;
		name = aName;
		continentName = aContinentName;	
		wikiName = aWikiName;
	}
	
	public String getCode()
	{
		return code;
	}

	@Override
	public String getName()
	{
		return name;
	}
	
	public String getContinentName()
	{
		return continentName;
	}
	
	public String getWikiName()
	{
		return wikiName;
	}

	/**
	 * The offsets are pixels in the 1024 by 512 map bitmap that MainActivity draws overlays onto.
	 */
	public void setImageParameters(JSONObject json) throws JSONException
	{
		imageName = json.getString("image");
		imageX = json.getInt("x");
		imageY = json.getInt("y");
		imageWidth = json.getInt("width");
		imageHeight = json.getInt("height");
		imageZIndex = json.getInt("zIndex");
	}
	
	public String getImageName()
	{
		return imageName;
	}
	public int getImageX()
	{
		return imageX;
	}
	public int getImageY()
	{
		return imageY;
	}
	public int getImageWidth()
	{
		return imageWidth;
	}
	public int getImageHeight()
	{
		return imageHeight;
	}
	public int getImageZIndex()
	{
		return imageZIndex;
	}
	
	@Override
	public int getViewResourceId() {
		return R.layout.rowlayout_country;
	}

	@Override
	public void configureView(View rowView, boolean editMode, int value) {
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.checkbox);
		textView.setText(getName());
		
		if (editMode == true)
		{
			imageView.setVisibility(View.VISIBLE);
			// Any non-zero value counts as selected; the adapter passes the world's value for this
			// country's entity id.
			if (value != 0)
			{
				textView.setTextColor(0xffe96e00);			
				imageView.setImageResource(R.drawable.country_selected);
			}
			else
			{
				textView.setTextColor(0xffbababa);
				imageView.setImageResource(R.drawable.country_unselected);
			}
		}
		else
		{
			// INVISIBLE, unlike GONE, keeps the checkbox's space, so the label stays in the same
			// place in both modes.
			imageView.setVisibility(View.INVISIBLE);
			textView.setTextColor(0xffe96e00);			
		}
	}
}
