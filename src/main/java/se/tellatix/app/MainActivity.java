/*
 * Main screen: loads the world definition and the saved selection, draws a map bitmap with each
 * selected country overlaid, and shows it above a country list. onCreate builds the world, the
 * header views and the map before adding the list fragment, because the fragment's
 * onActivityCreated reads them and hands its new adapter back through the public countryAdapter
 * field. The edit action switches the list between the progress view and the selection view.
 * Leaving edit mode saves the selection, redraws the map and scrolls the list back to the top. The
 * share action renders the map and the visited percentage into an image in the media store and
 * offers it to other apps.
 */
package se.tellatix.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
	public Canvas mapCanvas;
	public Bitmap mapBitmap;
	private Bitmap worldBitmap;
	public World world;
	public CountryAdapter countryAdapter;
	public View headerView;
	public View searchBox;
	private CountryListFragment listFragment;
	private boolean isEditing;
	private MenuItem editMenuItem;
	public EditText filterBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

	    ActionBar bar = getSupportActionBar();
	    bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e96e00")));

	    // Both header views are created once and kept, so the fragment can swap them each time
	    // edit mode changes.
	    headerView = getLayoutInflater().inflate(R.layout.listheader, null);
	    searchBox = getLayoutInflater().inflate(R.layout.filterbox, null);
	    filterBox = (EditText)searchBox.findViewById(R.id.filterbox);
	    
		filterBox.addTextChangedListener(new TextWatcher() { 
		    public void afterTextChanged(Editable s) { }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		    public void onTextChanged(CharSequence filter, int start, int before, int count) {
		    	// countryAdapter is set by the fragment in onActivityCreated. The filter box is
		    	// only shown in edit mode, which comes after that.
		    	// World matches the filter against lowercased names.
		    	countryAdapter.setFilterString(filter.toString().toLowerCase());
		    }
		});

	    
	    try {
			world = new World(loadJSONFromAsset("beenmap.json"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The selection is stored as a set of country codes, under the same preference file and
		// key that are written when edit mode ends.
		SharedPreferences settings = getSharedPreferences("BeenVisitedSettings", MODE_PRIVATE);
        world.setSelectedCountryCodes(settings.getStringSet("visitedCountries", new HashSet<String>()));
        
		worldBitmap = getBitmapFromAsset("beenmap.png");
		// The map is kept at 1024 by 512, which is the size that shareImage assumes when it scales
		// the map into the shared picture.
		mapBitmap = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
		mapCanvas = new Canvas(mapBitmap);
		drawMap();

        FragmentManager fm = getFragmentManager();
        // After a recreation the fragment manager already holds the fragment, so a new one is
        // added only the first time. The fragment sets listFragment itself in onCreateView in both
        // cases.
        Fragment fragment = (fm.findFragmentById(android.R.id.content));
        if(fragment == null){
            fragment = listFragment = new CountryListFragment();
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
        
        isEditing = false;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		editMenuItem = menu.findItem(R.id.action_edit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		
	    int id = item.getItemId();
	    if (id == R.id.action_edit) {
			// Leaving edit mode saves the selection, hides the keyboard, brings back the map
			// header and redraws the map so that newly toggled countries appear on it.
			if (isEditing == true)
			{
				editMenuItem.setIcon(R.drawable.ic_action_new);
				isEditing = false;

				    // We need an Editor object to make preference changes.
				    SharedPreferences settings = getSharedPreferences("BeenVisitedSettings", MODE_PRIVATE);
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putStringSet("visitedCountries", world.getSelectedCountryCodes());
				    // commit writes the preferences synchronously before the list and map are
				    // updated.
				    editor.commit();
				    
				    View view = this.getCurrentFocus();
				    if (view != null) {  
				        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				        view.clearFocus();
				    }
				    
				    listFragment.setEditMode(false);
				    // Clearing the text also fires the watcher, which passes an empty filter that
				    // the adapter turns into null.
				    filterBox.setText("");
					countryAdapter.setFilterString(null);
				    countryAdapter.setEditMode(false);
				    drawMap();
				    listFragment.scrollToTop();
			}
			else
			{
				editMenuItem.setIcon(R.drawable.ic_action_accept);
				isEditing = true;
			    // Each entry into edit mode starts with an empty filter, so the full list of
			    // countries is shown.
			    filterBox.setText("");
            	countryAdapter.setFilterString(null);
        	    countryAdapter.setEditMode(true);
        	    listFragment.setEditMode(true);
			}
		} else if (id == R.id.action_share)
		{
			try {
				shareImage();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			retVal = super.onOptionsItemSelected(item);
		}
	    return retVal;
	}

	public JSONObject loadJSONFromAsset(String name) {
	    JSONObject json = null;
	    try {
	        InputStream is = getAssets().open(name);
	        // The buffer size comes from available(), and the loop keeps reading until that many
	        // bytes have arrived, because a single read can return fewer. Any failure, including
	        // invalid JSON, is printed and null is returned.
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        int total = 0;
	        int read = size;
	        while (read > 0)
	        {
	            int result = is.read(buffer, total, read);
	            read -= result;
	            total += result;
	        }
	        is.close();
	        String json_str = new String(buffer, "UTF-8");
	        json = new JSONObject(json_str);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    return json;

	}
	
	private Bitmap getBitmapFromAsset(String strName)
	{
	    AssetManager assetManager = getAssets();

	    InputStream istr = null;
		try {
			istr = assetManager.open(strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try {
			if (istr != null) istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	    return bitmap;
	}

	
	
	private void drawMap() {
		// Erasing first removes the overlays from the previous draw, since drawing selected
		// countries only ever adds to the bitmap.
		mapBitmap.eraseColor(0xffe6e6e6);
		Paint mapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mapCanvas.drawBitmap(worldBitmap, 0, 0, mapPaint);
	
		// Each selected country's overlay is drawn over the base map, in the iteration order of
		// the code set.
		for (String selectedCountryCode : world.getSelectedCountryCodes())
		{
			Country c = world.getCountry(selectedCountryCode);
			drawCountry(mapCanvas, c);
		}
	}
	
	private void shareImage() throws IOException 
	{
		int visitedPercentage = world.getVisitedPercentage();
		
		// Example layout: the 1024 by 512 map is scaled into the 640 by 320 band from y 160 to y
		// 480, which keeps its 2:1 shape, and the percentage text sits below it at y 570.
		Bitmap b = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffe6e6e6);
		Canvas c = new Canvas(b);
		
		Rect src = new Rect(0, 0, 1024, 512);
		Rect dest = new Rect(0, 160, 640, 480);
		c.drawBitmap(mapBitmap, src, dest, null);
	
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		textPaint.setColor(0xffe96e00);
		textPaint.setTextSize(20);
		c.drawText("#beenapp " + visitedPercentage + "%", 40, 570, textPaint);
	
		ContentValues values = new ContentValues(1);
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
	    // The image is inserted into the media store first, so the share intent can pass its
	    // content URI instead of a file path.
	    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    OutputStream outStream = getContentResolver().openOutputStream(uri);
	    // PNG is lossless, so a quality argument of 0 does not degrade the image.
	    b.compress(Bitmap.CompressFormat.PNG, 0, outStream);
	    outStream.flush();  
	    outStream.close();

	    Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.setType("image/png");
	    
	    shareIntent.putExtra(Intent.EXTRA_TEXT, "I've visited " + visitedPercentage +  "% of all countries in the world. #beenapp @example_handle");
	    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(Intent.createChooser(shareIntent, "Share map to..."));
	}

	
	private void drawCountry(Canvas canvas, Country c)
	{
		// Overlay images are loaded from the assets images folder by the country's image name and
		// drawn unscaled at the country's x and y offset.
		String imgPath = "images/" + c.getImageName() + ".png";
	
		Bitmap bm = getBitmapFromAsset(imgPath);
		canvas.drawBitmap(bm, c.getImageX(), c.getImageY(), null);
	}


	
	/**
	 * A list fragment showing the world map header and the list of countries.
	 * In edit mode the map header is replaced by a search box.
	 */
	public static class CountryListFragment extends ListFragment {
		/**
		 * Registering the fragment with the activity here means listFragment is set even when the
		 * fragment was restored instead of being created in onCreate.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = super.onCreateView(inflater,container,savedInstanceState);
			((MainActivity)getActivity()).listFragment = this;
			return v;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// Relies on onCreate having set headerView, mapBitmap and world before the fragment
			// was added.
			ImageView headerImage = (ImageView)(((MainActivity)getActivity()).headerView.findViewById(R.id.imageView));
			headerImage.setImageBitmap(((MainActivity)getActivity()).mapBitmap);
			headerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			headerImage.setAdjustViewBounds(true);
			// The header is added before setListAdapter, which older list views require.
			getListView().addHeaderView(((MainActivity)getActivity()).headerView);
			getListView().setDivider(null);
			
			CountryAdapter adapter = new CountryAdapter(getActivity().getLayoutInflater().getContext());
		    adapter.setWorld(((MainActivity)getActivity()).world);
		    setListAdapter(adapter);

            // The adapter also serves as the click listener, resolving taps through row ids.
            getListView().setOnItemClickListener(adapter);

		    ((MainActivity)getActivity()).countryAdapter = adapter;
		    
			super.onActivityCreated(savedInstanceState);
		}
		
		public void setEditMode(boolean isEditing)
		{
			// The map header and the search box are swapped, so the filter box is reachable only
			// in edit mode.
			if (isEditing)
			{
				getListView().removeHeaderView(((MainActivity)getActivity()).headerView);
				getListView().addHeaderView(((MainActivity)getActivity()).searchBox);
		
			}
			else
			{
				getListView().removeHeaderView(((MainActivity)getActivity()).searchBox);
				getListView().addHeaderView(((MainActivity)getActivity()).headerView);
			}
		}
		
		public void scrollToTop()
		{
			getListView().smoothScrollToPosition(0);
		}
	}

}
