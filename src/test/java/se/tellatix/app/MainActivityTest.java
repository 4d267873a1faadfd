/*
 * Drives MainActivity under Robolectric with native graphics. Each test first seeds the saved
 * visited country codes in shared preferences and then launches the activity, so its creation
 * reads them. The list is read back as text rows, and a row is tapped by matching its label. The
 * tests check these rows, map pixels, started intents and the saved preferences. Percentages are
 * whole numbers cut down, not rounded: one country of the 17 listed in edit mode shows 5%, because
 * 100/17 is 5.88.
 */
package se.tellatix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The jobs, run from MainActivity through its menu, list and search box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Expected colour of a visited country's overlay, both on the map and in the shared picture.
	 */
	private static final int ORANGE = 0xffe96e00;

	/**
	 * commit writes synchronously, so the set is already stored when the activity is created and
	 * reads it.
	 */
	private MainActivity start(String... visited) {
		RuntimeEnvironment.getApplication().getSharedPreferences("BeenVisitedSettings", Context.MODE_PRIVATE).edit()
				.putStringSet("visitedCountries", new HashSet<String>(Arrays.asList(visited))).commit();
		return restart();
	}

	/**
	 * Builds a new activity instance that sees whatever selection is saved at that moment.
	 */
	private MainActivity restart() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	private ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Each row as shown: its label, then its percentage or, in edit mode, its mark. */
	private List<String> rows(MainActivity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(activity);
		// Rows come from countryAdapter itself, so index i leaves out the list header; a null
		// convertView builds a fresh row on each call.
		for (int i = 0; i < activity.countryAdapter.getCount(); ++i) {
			View row = activity.countryAdapter.getView(i, null, list);
			String text = ((TextView) row.findViewById(R.id.label)).getText().toString();
			TextView percent = (TextView) row.findViewById(R.id.percentLabel);
			ImageView mark = (ImageView) row.findViewById(R.id.checkbox);
			// A filled percentage means display mode. Otherwise a visible checkbox means edit
			// mode, shown as " +" when its drawable came from country_selected. Continent rows in
			// edit mode have neither, so they read as just "Europe".
			if (percent != null && percent.length() > 0) {
				text += " " + percent.getText();
			} else if (mark != null && mark.getVisibility() == View.VISIBLE) {
				text += shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.country_selected ? " +" : " -";
			}
			rows.add(text);
		}
		return rows;
	}

	/** Taps the list row that shows the given label (the list's position 0 is its header). */
	private void tap(MainActivity activity, String label) {
		List<String> rows = rows(activity);
		for (int i = 0; i < rows.size(); ++i) {
			// Splitting at a space followed by a digit, plus or minus strips the suffix: "Europe
			// 66%" gives "Europe", "North America 0%" gives "North America" and "France +" gives
			// "France".
			if (rows.get(i).split(" [0-9+-]")[0].equals(label)) {
				ListView list = list(activity);
				// The header takes list position 0, so row i of the adapter is list position i +
				// 1.
				list.performItemClick(null, i + 1, list.getItemIdAtPosition(i + 1));
				return;
			}
		}
		throw new AssertionError(label + " is not listed");
	}

	@Test
	public void startDrawsTheSavedSelectionAndListsProgress() {
		MainActivity activity = start("FR", "SE", "JP");

		// Three of 17 countries gives 300/17 = 17.6, shown as 17%. France and Sweden are two of
		// Europe's three countries, so 200/3 = 66.6 gives 66%. Only visited countries are listed
		// under their continent.
		assertEquals(Arrays.asList("World 17%", "Europe 66%", "France", "Sweden", "Asia 33%", "Japan",
				"North America 0%", "South America 0%", "Oceania 0%", "Africa 0%", "Antarctica 0%"),
				rows(activity));
		// In display mode the list header is headerView, the map; in edit mode it is searchBox
		// instead.
		assertEquals(activity.headerView, list(activity).getAdapter().getView(0, null, list(activity)));
		assertEquals(ORANGE, activity.mapBitmap.getPixel(518, 125)); // France's overlay
		assertEquals(0xff9fc5e8, activity.mapBitmap.getPixel(548, 134)); // Italy, not visited
	}

	@Test
	public void continentProgressIsTheContinentsWhateverTheOrderOfSections() throws Exception {
		MainActivity activity = start();
		// The sections array is reversed to show that each continent's progress follows its own
		// countries: Europe gets 33% for FR alone and Asia 66% for JP and IN. The continent order
		// in the output stays the same.
		JSONObject json = activity.loadJSONFromAsset("beenmap.json");
		JSONArray sections = json.getJSONArray("sections");
		JSONArray reversed = new JSONArray();
		for (int i = sections.length() - 1; i >= 0; --i) {
			reversed.put(sections.get(i));
		}
		json.put("sections", reversed);
		World world = new World(json);
		world.setSelectedCountryCodes(new HashSet<String>(Arrays.asList("FR", "JP", "IN")));

		List<String> progress = new ArrayList<String>();
		for (int i = 0; i < world.getContinentCount(); ++i) {
			Continent continent = world.getContinent(i);
			progress.add(continent.getName() + " " + world.getValueByEntityId(continent.getEntityId()) + "%");
		}
		assertEquals(Arrays.asList("Europe 33%", "Asia 66%", "North America 0%", "South America 0%", "Oceania 0%",
				"Africa 0%", "Antarctica 0%"), progress);
	}

	@Test
	public void tappingAVisitedCountryOpensItsWikipediaPage() {
		MainActivity activity = start("US");

		// Position 0 is the map header. Tapping it, the World row and a continent row must start
		// no activity.
		list(activity).performItemClick(null, 0, list(activity).getItemIdAtPosition(0)); // the map
		tap(activity, "World");
		tap(activity, "North America");
		assertNull(shadowOf(activity).getNextStartedActivity());

		tap(activity, "United States");
		// Only a visited country's row opens a view intent, with spaces in the name turned into
		// underscores in the wiki link.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://en.wikipedia.org/wiki/United_States"), intent.getData());
	}

	@Test
	public void editModeListsEveryCountryAndTappingTogglesIt() {
		MainActivity activity = start("FR");
		shadowOf(activity).clickMenuItem(R.id.action_edit);

		List<String> rows = rows(activity);
		// 7 continents plus 17 countries. In edit mode every country is listed, whether visited or
		// not.
		assertEquals(7 + 17, rows.size());
		assertEquals(Arrays.asList("Europe", "France +", "Italy -", "Sweden -", "Asia"), rows.subList(0, 5));
		assertEquals(activity.searchBox, list(activity).getAdapter().getView(0, null, list(activity)));
		assertEquals(R.drawable.ic_action_accept,
				shadowOf(((ActionMenuItemView) activity.findViewById(R.id.action_edit)).getItemData().getIcon()).getCreatedFromResId());

		// Tapping a continent changes nothing; Italy's tap marks it and France's tap unmarks it.
		tap(activity, "Europe");
		tap(activity, "Italy");
		tap(activity, "France");
		assertEquals(Arrays.asList("Europe", "France -", "Italy +", "Sweden -"), rows(activity).subList(0, 4));
	}

	@Test
	public void searchKeepsCountriesStartingWithTheTextAndEveryContinent() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_edit);

		// "Ni" keeps only countries whose name starts with it, but every continent stays, even
		// those left with no countries.
		activity.filterBox.setText("Ni");
		assertEquals(Arrays.asList("Europe", "Asia", "North America", "South America", "Oceania", "Africa",
				"Nigeria -", "Antarctica"), rows(activity));

		// Clearing the text brings back the full list.
		activity.filterBox.setText("");
		assertEquals(7 + 17, rows(activity).size());
	}

	@Test
	public void leavingEditModeSavesTheSelectionForARestart() {
		MainActivity activity = start("FR");
		// Each pass enters edit mode, narrows the list by the first two letters, toggles the
		// country and leaves edit mode with the second click. This adds Chile and removes France.
		for (String country : new String[] {"Chile", "France"}) {
			shadowOf(activity).clickMenuItem(R.id.action_edit);
			activity.filterBox.setText(country.substring(0, 2));
			tap(activity, country);
			shadowOf(activity).clickMenuItem(R.id.action_edit);
		}

		// Leaving edit mode clears the filter, restores the map header, redraws the overlays and
		// saves only CL.
		assertEquals("", activity.filterBox.getText().toString());
		assertEquals(activity.headerView, list(activity).getAdapter().getView(0, null, list(activity)));
		assertEquals(ORANGE, activity.mapBitmap.getPixel(310, 340)); // Chile's overlay
		assertEquals(0xff9fc5e8, activity.mapBitmap.getPixel(518, 125)); // France's, gone
		assertEquals(new HashSet<String>(Arrays.asList("CL")), RuntimeEnvironment.getApplication()
				.getSharedPreferences("BeenVisitedSettings", Context.MODE_PRIVATE).getStringSet("visitedCountries", null));
		// After a restart, Chile alone gives 100/17 = 5% for World and 1/3 = 33% for South
		// America.
		assertEquals(Arrays.asList("World 5%", "Europe 0%", "Asia 0%", "North America 0%", "South America 33%",
				"Chile", "Oceania 0%", "Africa 0%", "Antarctica 0%"), rows(restart()));
	}

	@Test
	public void shareStoresA640PictureAndOffersItWithText() {
		MainActivity activity = start("FR", "IT");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Uri stored = Uri.parse("content://media/external/images/media/1");
		// Bytes written to this Uri through the content resolver land in png, and the share intent
		// must carry this same Uri.
		shadowOf(activity.getContentResolver()).registerOutputStream(stored, png);

		shadowOf(activity).clickMenuItem(R.id.action_share);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
		// France and Italy give 200/17 = 11.76, shown as 11%.
		assertEquals("I've visited 11% of all countries in the world. #beenapp @example_handle",
				send.getStringExtra(Intent.EXTRA_TEXT));
		byte[] bytes = png.toByteArray();
		// A PNG always starts with 0x89 followed by "PNG".
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
		Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertNotNull(picture);
		assertEquals(640, picture.getWidth());
		assertEquals(640, picture.getHeight());
		// Map coordinates are scaled by 640/1024 with 160 added to y, in integer arithmetic: x =
		// 331520/1024 = 323 and y = 160 + 78 = 238.
		assertEquals(ORANGE, picture.getPixel(518 * 640 / 1024, 160 + 125 * 640 / 1024)); // France, scaled
	}
}
