/*
 * Presents one twelve-exercise routine: a header with level, count and image, a bottom ad banner,
 * a toolbar menu with share, store and back actions, and a one-column exercise list. onCreate sets
 * up the views, hands an empty wordsList to AdapterRutina and then fills it in prepareWordsList.
 * When a row is tapped, itemClicked copies that Word's fields into the "spWords" preferences,
 * using the same keys as the sibling screens, and then starts DetailRutinasActivity. The banner
 * follows the activity through pause, resume and destroy.
 */
package com.veldanex.workoutsuspension.Entrenamientos.R3.Rutinas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Entrenamientos.Datos.DetailRutinasActivity;
import com.veldanex.workoutsuspension.Entrenamientos.Datos.Word;
import com.veldanex.workoutsuspension.Entrenamientos.R7.AdapterRutina;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Routine 9 of R3. Its own exercises are not known: it lists those of its nearest sibling,
 * Rutina3R10Activity, in the same layout and flow (a tap hands the exercise to DetailRutinasActivity
 * through the "spWords" preferences).
 */
public class Rutina3R9Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

	/**
	 * Given to addTestDevice in setUpBottomBanner when the ad request is built.
	 */
	public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


	private Context mContext;

	/**
	 * Filled in prepareWordsList; its index order is the adapter position order used by
	 * itemClicked.
	 */
	private List<Word> wordsList;

	private Toolbar mToolBar;
	private RecyclerView mRecyclerView;
	AdapterRutina mRecyclerAdapter;

	private AdView mBottomBanner;
	TextView t_level, t_nEjercicios;
	private SharedPreferences mSharedPreferences;
	/**
	 * Obtained again from mSharedPreferences on each tap.
	 */
	private SharedPreferences.Editor mEditor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rutinas_ejercicios);

		t_level = (TextView) findViewById(R.id.t_level);
		t_level.setText(R.string.rutina3);
		t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
		// Fixed text that agrees with the twelve entries in prepareWordsList; the two must be
		// changed together.
		t_nEjercicios.setText("12");

		ImageView img_fondo = (ImageView) findViewById(R.id.image);
		img_fondo.setImageResource(R.drawable.rutina_3);

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Needs mBottomBanner from the line above, because loading starts immediately.
		setUpBottomBanner();


		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolBar);
		// getSupportActionBar() is non-null here only because setSupportActionBar ran first. The
		// up arrow enabled here is later handled as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.rutinas9);


		// Uses the same preferences file as the sibling routine screens, so each selection
		// overwrites the previous one.
		mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

		//*** Initialize the list
		wordsList = new ArrayList<>();

		//*** Get Recycler View
		mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

		// The adapter gets the list while it is still empty; prepareWordsList adds to the same
		// object later.
		mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);


		mRecyclerView.setHasFixedSize(true);
		mRecyclerAdapter.setListener(this);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		mRecyclerView.setItemAnimator(itemAnimator);
		// One span gives a single column of rows.
		mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
		mRecyclerView.setAdapter(mRecyclerAdapter);
		// Fills the list last, after the adapter and layout manager are in place.
		prepareWordsList();
	}

	@Override
	public void itemClicked(View view, int position) {
		// For example, position 0 gives the trx_02 entry and position 11 gives trx_17, the last
		// one added.
		Word word = wordsList.get(position);
		int titulo = word.getTitulo();
		int cantidad = word.getCantidad();
		int series = word.getSeries();
		String cantidad_a = word.getCantidad_a();
		String series_a = word.getSeries_a();
		String gif = word.getGif();
		String video = word.getVideo();
		int texto = word.getTexto();

		mEditor = mSharedPreferences.edit();
		mEditor.putInt("titulo", titulo);
		mEditor.putInt("cantidad", cantidad);
		mEditor.putInt("series", series);
		mEditor.putString("cantidad_a", cantidad_a);
		mEditor.putString("series_a", series_a);
		mEditor.putString("gif", gif);
		mEditor.putString("video", video);
		mEditor.putInt("texto", texto);
		// commit() finishes the write before the detail activity is launched just below.
		mEditor.commit();
		// Nothing is put in the intent; the detail screen gets the exercise only through the
		// preferences.
		Intent intent = new Intent(getApplication(), DetailRutinasActivity.class);
		startActivity(intent);
	}



	private void prepareWordsList() {

		// Twelve entries, each with "15" for hint_reps and "1" for hint_series; the trx resource
		// is passed twice per entry.
		Word word = new Word("S8EtXsz4uhk", R.string.trx_02,  R.string.trx_02, "trx_02.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("71elshiqis0", R.string.trx_03,  R.string.trx_03, "trx_03.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("YydaGr2-88o", R.string.trx_04,  R.string.trx_04, "trx_04.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("Le_HtGd7_SU", R.string.trx_05,  R.string.trx_05, "trx_05.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("k7OD8v9VTC8", R.string.trx_06,  R.string.trx_06, "trx_06.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("s-ImSgX1Fl4", R.string.trx_07,  R.string.trx_07, "trx_07.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("0ClPx1LCoBg", R.string.trx_12,  R.string.trx_12, "trx_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("q9oUsnOHtME", R.string.trx_13,  R.string.trx_13, "trx_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("fb1c0VB7pAc", R.string.trx_14,  R.string.trx_14, "trx_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("1vX7DHlMyOo", R.string.trx_15,  R.string.trx_15, "trx_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("1KuN8DEI60E", R.string.trx_16,  R.string.trx_16, "trx_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);

		word = new Word("bbwHnc35guY", R.string.trx_17,  R.string.trx_17, "trx_17.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
		wordsList.add(word);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Share branch: builds a plain-text ACTION_SEND, shows the chooser and returns true.
		if (id == R.id.action_share) {

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);

			// The type and extra can be set in either order; both are on the intent before the
			// chooser is built.
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
			startActivity(Intent.createChooser(sendIntent, "Share with"));

			return true;
		}

		else if (id == R.id.action_versiongold) {
			// Store page link. There is no return, so control reaches the otrasapps and home
			// checks and then the superclass call.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
			startActivity(intent);
		}

		if (id == R.id.otrasapps) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Developer page link, opened through ACTION_VIEW and also falling through to the
			// checks below.
			intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
			startActivity(intent);
		}

		// The up-arrow id enabled in onCreate; finishing returns to the previous screen.
		if (item.getItemId() == android.R.id.home) {
			Log.i("ActionBar", "Atrás!");
			finish();

			return true;
		}

		// Default handling for items not returned above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Setup and load the bottom banner ad.
	 */
	private void setUpBottomBanner() {
		// Builds a request carrying DEVICE_ID as a test device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		// Start loading the ad.
		mBottomBanner.loadAd(adRequest);

		// Set the adListener
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	/**
	 * Called when leaving the activity

	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The null check skips the call if the banner was never assigned.
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/**
	 * Called when returning to the activity

	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/**
	 * Called before the activity is destroyed

	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the banner's resources when the activity is torn down.
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
