/*
 * Shows one fixed session of fifteen suspension exercises, each row with a name, an animated GIF
 * read from assets and a "35" label, and tapping a row opens a detail screen for it. A 10-second
 * countdown drives a progress bar and a seconds label. The shared flags isPaused and isCanceled
 * are set by buttons, row taps and lifecycle callbacks, and the timer reads them on each tick to
 * stop itself. When the countdown ends it plays a whistle and speaks the first exercise name,
 * following the "pito" and "voz" preferences, then opens the workout runner and finishes this
 * activity together with those below it in the task that share its affinity. Pausing keeps the
 * remaining time, so the next start resumes from it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Owns the countdown's lifecycle: onPause stops a running timer and onResume restarts it, while
 * onDestroy cancels it for good.
 */
public class Clase5Nivel3Entreno15 extends AppCompatActivity {
	private SharedPreferences sharedPref;
	private TextView textView, textView2;
	/**
	 * Created and initialised in onCreate before any button can queue speech through it.
	 */
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	/**
	 * Set by the pause button, the share button, the exercise rows and onPause; the running timer
	 * checks it on each tick and stops itself.
	 */
	private boolean isPaused = false;
	/**
	 * Set by the back arrow, back press and row taps. Like isPaused it stops the timer, but it
	 * also makes onFinish return without leaving the screen. start clears both flags.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left in the countdown, starting at 10000 (10 s). Each tick stores
	 * millisUntilFinished here, so after a pause at, say, 4200 ms, start runs a new 4200 ms timer
	 * instead of a full 10000 ms one.
	 */
	private long timeRemaining = 10000;
	// Untuk iklan
	public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
	/**
	 * Loaded once in onCreate; onResume, onPause and onDestroy forward their events to it.
	 */
	private AdView mBottomBanner;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase);

		//Colocamos los datos especificos de cada clase
		ImageView image = (ImageView) findViewById(R.id.image);
		// The row names below, the GIF assets and the detail intents all follow the same order, so
		// row n uses the same exercise in all three. Rows 3 and 15 both use the z38 exercise.
		image.setImageResource(R.drawable.clases_05);
		TextView titulo =(TextView)findViewById(R.id.titulo);
		titulo.setText(R.string.planes56_entreno15);
		TextView desc =(TextView)findViewById(R.id.desc);
		desc.setText(R.string.planes56_desc_entreno15);
		TextView text01 = (TextView) findViewById(R.id.text01);
		text01.setText(R.string.z63);
		TextView text02 = (TextView) findViewById(R.id.text02);
		text02.setText(R.string.z33);
		TextView text03 = (TextView) findViewById(R.id.text03);
		text03.setText(R.string.z38);
		TextView text04 = (TextView) findViewById(R.id.text04);
		text04.setText(R.string.z39);
		TextView text05 = (TextView) findViewById(R.id.text05);
		text05.setText(R.string.z43);
		TextView text06 = (TextView) findViewById(R.id.text06);
		text06.setText(R.string.z49);
		TextView text07 = (TextView) findViewById(R.id.text07);
		text07.setText(R.string.z52);
		TextView text08 = (TextView) findViewById(R.id.text08);
		text08.setText(R.string.z55);
		TextView text09 = (TextView) findViewById(R.id.text09);
		text09.setText(R.string.z64);
		TextView text10 = (TextView) findViewById(R.id.text10);
		text10.setText(R.string.z65);
		TextView text11 = (TextView) findViewById(R.id.text11);
		text11.setText(R.string.z74);
		TextView text12 = (TextView) findViewById(R.id.text12);
		text12.setText(R.string.z78);
		TextView text13 = (TextView) findViewById(R.id.text13);
		text13.setText(R.string.z83);
		TextView text14 = (TextView) findViewById(R.id.text14);
		text14.setText(R.string.z32);
		TextView text15 = (TextView) findViewById(R.id.text15);
		text15.setText(R.string.z38);


		//Colocamos los gif de cada entrenamiento
		GifImageView gifimageView01 = (GifImageView) findViewById(R.id.gif01);
		try {
			// The whole asset is read into memory and the GIF view decodes it from those bytes. If
			// an asset is missing or unreadable, the exception is swallowed, so that row shows no
			// animation while the other rows still load.
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z63.gif"));
			gifimageView01.setBytes(bytes);
			gifimageView01.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView02 = (GifImageView) findViewById(R.id.gif02);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z33.gif"));
			gifimageView02.setBytes(bytes);
			gifimageView02.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView03 = (GifImageView) findViewById(R.id.gif03);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
			gifimageView03.setBytes(bytes);
			gifimageView03.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView04 = (GifImageView) findViewById(R.id.gif04);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z39.gif"));
			gifimageView04.setBytes(bytes);
			gifimageView04.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView05 = (GifImageView) findViewById(R.id.gif05);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z43.gif"));
			gifimageView05.setBytes(bytes);
			gifimageView05.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView06 = (GifImageView) findViewById(R.id.gif06);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z49.gif"));
			gifimageView06.setBytes(bytes);
			gifimageView06.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView07 = (GifImageView) findViewById(R.id.gif07);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z52.gif"));
			gifimageView07.setBytes(bytes);
			gifimageView07.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView08 = (GifImageView) findViewById(R.id.gif08);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z55.gif"));
			gifimageView08.setBytes(bytes);
			gifimageView08.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView09 = (GifImageView) findViewById(R.id.gif09);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z64.gif"));
			gifimageView09.setBytes(bytes);
			gifimageView09.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView10 = (GifImageView) findViewById(R.id.gif10);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z65.gif"));
			gifimageView10.setBytes(bytes);
			gifimageView10.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView11 = (GifImageView) findViewById(R.id.gif11);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z74.gif"));
			gifimageView11.setBytes(bytes);
			gifimageView11.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView12 = (GifImageView) findViewById(R.id.gif12);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
			gifimageView12.setBytes(bytes);
			gifimageView12.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView13 = (GifImageView) findViewById(R.id.gif13);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z83.gif"));
			gifimageView13.setBytes(bytes);
			gifimageView13.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView14 = (GifImageView) findViewById(R.id.gif14);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z32.gif"));
			gifimageView14.setBytes(bytes);
			gifimageView14.startAnimation();
		} catch (IOException ignored) { }
		GifImageView gifimageView15 = (GifImageView) findViewById(R.id.gif15);
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
			gifimageView15.setBytes(bytes);
			gifimageView15.startAnimation();
		} catch (IOException ignored) { }


		//Colocamos los tiempos de cada entrenamiento
		TextView sec01secs = (TextView)findViewById(R.id.secs01);
		// These labels are display-only. The countdown takes its length from timeRemaining, not
		// from these values.
		sec01secs.setText("35");
		TextView sec02secs = (TextView)findViewById(R.id.secs02);
		sec02secs.setText("35");
		TextView sec03secs = (TextView)findViewById(R.id.secs03);
		sec03secs.setText("35");
		TextView sec04secs = (TextView)findViewById(R.id.secs04);
		sec04secs.setText("35");
		TextView sec05secs = (TextView)findViewById(R.id.secs05);
		sec05secs.setText("35");
		TextView sec06secs = (TextView)findViewById(R.id.secs06);
		sec06secs.setText("35");
		TextView sec07secs = (TextView)findViewById(R.id.secs07);
		sec07secs.setText("35");
		TextView sec08secs = (TextView)findViewById(R.id.secs08);
		sec08secs.setText("35");
		TextView sec09secs = (TextView)findViewById(R.id.secs09);
		sec09secs.setText("35");
		TextView sec10secs = (TextView)findViewById(R.id.secs10);
		sec10secs.setText("35");
		TextView sec11secs = (TextView)findViewById(R.id.secs11);
		sec11secs.setText("35");
		TextView sec12secs = (TextView)findViewById(R.id.secs12);
		sec12secs.setText("35");
		TextView sec13secs = (TextView)findViewById(R.id.secs13);
		sec13secs.setText("35");
		TextView sec14secs = (TextView)findViewById(R.id.secs14);
		sec14secs.setText("35");
		TextView sec15secs = (TextView)findViewById(R.id.secs15);
		sec15secs.setText("35");



		//Itinciamos las capas clickeables al entrar al ejercicio
		LinearLayout layout01 = (LinearLayout) findViewById(R.id.layoutEjer01);
		LinearLayout layout02 = (LinearLayout) findViewById(R.id.layoutEjer02);
		LinearLayout layout03 = (LinearLayout) findViewById(R.id.layoutEjer03);
		LinearLayout layout04 = (LinearLayout) findViewById(R.id.layoutEjer04);
		LinearLayout layout05 = (LinearLayout) findViewById(R.id.layoutEjer05);
		LinearLayout layout06 = (LinearLayout) findViewById(R.id.layoutEjer06);
		LinearLayout layout07 = (LinearLayout) findViewById(R.id.layoutEjer07);
		LinearLayout layout08 = (LinearLayout) findViewById(R.id.layoutEjer08);
		LinearLayout layout09 = (LinearLayout) findViewById(R.id.layoutEjer09);
		LinearLayout layout10 = (LinearLayout) findViewById(R.id.layoutEjer10);
		LinearLayout layout11 = (LinearLayout) findViewById(R.id.layoutEjer11);
		LinearLayout layout12 = (LinearLayout) findViewById(R.id.layoutEjer12);
		LinearLayout layout13 = (LinearLayout) findViewById(R.id.layoutEjer13);
		LinearLayout layout14 = (LinearLayout) findViewById(R.id.layoutEjer14);
		LinearLayout layout15 = (LinearLayout) findViewById(R.id.layoutEjer15);

		//Colocamos los titulos de cada ejercicio para el intent
		final String titu01 = getString(R.string.z63);
		final String des01 = getString(R.string.Desc_z63);
		final String titu02 = getString(R.string.z33);
		final String des02 = getString(R.string.Desc_z33);
		final String titu03 = getString(R.string.z38);
		final String des03 = getString(R.string.Desc_z38);
		final String titu04 = getString(R.string.z39);
		final String des04 = getString(R.string.Desc_z39);
		final String titu05 = getString(R.string.z43);
		final String des05 = getString(R.string.Desc_z43);
		final String titu06 = getString(R.string.z49);
		final String des06 = getString(R.string.Desc_z49);
		final String titu07 = getString(R.string.z52);
		final String des07 = getString(R.string.Desc_z52);
		final String titu08 = getString(R.string.z55);
		final String des08 = getString(R.string.Desc_z55);
		final String titu09 = getString(R.string.z64);
		final String des09 = getString(R.string.Desc_z64);
		final String titu10 = getString(R.string.z65);
		final String des10 = getString(R.string.Desc_z65);
		final String titu11 = getString(R.string.z74);
		final String des11 = getString(R.string.Desc_z74);
		final String titu12 = getString(R.string.z78);
		final String des12 = getString(R.string.Desc_z78);
		final String titu13 = getString(R.string.z83);
		final String des13 = getString(R.string.Desc_z83);
		final String titu14 = getString(R.string.z32);
		final String des14 = getString(R.string.Desc_z32);
		final String titu15 = getString(R.string.z38);
		final String des15 = getString(R.string.Desc_z38);



		//Desplegamos el menu con cada entrenamiento
			//Ejercicio 1
		layout01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving, so a running countdown cancels on its next
				// tick and onFinish cannot move on. Because isPaused is already true when onPause
				// runs, resumeOnReturn stays false, and the user must press start again after
				// coming back.
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu01);
				i.putExtra("desc", des01);
				// The detail screen receives the title, the description, the GIF asset name and a
				// video id as extras.
				i.putExtra("gif", "z63.gif");
				i.putExtra("video","W-whbDygCLM");
				startActivity(i);
			}
		});
			//Ejercicio 2
		layout02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu02);
				i.putExtra("desc", des02);
				i.putExtra("gif", "z33.gif");
				i.putExtra("video","R4repvKqAmw");
				startActivity(i);
			}
		});
			//Ejercicio 3
		layout03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu03);
				i.putExtra("desc", des03);
				i.putExtra("gif", "z38.gif");
				i.putExtra("video","8XToAM3I8YE");
				startActivity(i);
			}
		});
			//Ejercicio 4
		layout04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu04);
				i.putExtra("desc", des04);
				i.putExtra("gif", "z39.gif");
				i.putExtra("video","GzjEFH4ioqY");
				startActivity(i);
			}
		});
			//Ejercicio 5
		layout05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu05);
				i.putExtra("desc", des05);
				i.putExtra("gif", "z43.gif");
				i.putExtra("video","4h8Kr1iYGqs");
				startActivity(i);
			}
		});
			//Ejercicio 6
		layout06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu06);
				i.putExtra("desc", des06);
				i.putExtra("gif", "z49.gif");
				i.putExtra("video","P7nsub4t6AE");
				startActivity(i);
			}
		});
			//Ejercicio 7
		layout07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu07);
				i.putExtra("desc", des07);
				i.putExtra("gif", "z52.gif");
				i.putExtra("video","E0H8ps7zvb8");
				startActivity(i);
			}
		});
        //Ejercicio 8
		layout08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu08);
				i.putExtra("desc", des08);
				i.putExtra("gif", "z55.gif");
				i.putExtra("video","yadSyxuu0DA");
				startActivity(i);
			}
		});
        //Ejercicio 9
		layout09.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu09);
				i.putExtra("desc", des09);
				i.putExtra("gif", "z64.gif");
				i.putExtra("video","kJTcAzsC1Go");
				startActivity(i);
			}
		});
        //Ejercicio 10
		layout10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu10);
				i.putExtra("desc", des10);
				i.putExtra("gif", "z65.gif");
				i.putExtra("video","BCW8kgr8D9c");
				startActivity(i);
			}
		});
        //Ejercicio 11
		layout11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu11);
				i.putExtra("desc", des11);
				i.putExtra("gif", "z74.gif");
				i.putExtra("video","RbeZLKiAk50");
				startActivity(i);
			}
		});
        //Ejercicio 12
		layout12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu12);
				i.putExtra("desc", des12);
				i.putExtra("gif", "z78.gif");
				i.putExtra("video","P4JLDGwpY1w");
				startActivity(i);
			}
		});
        //Ejercicio 13
		layout13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu13);
				i.putExtra("desc", des13);
				i.putExtra("gif", "z83.gif");
				i.putExtra("video","gRpViqO-H6M");
				startActivity(i);
			}
		});
        //Ejercicio 14
		layout14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu14);
				i.putExtra("desc", des14);
				i.putExtra("gif", "z32.gif");
				i.putExtra("video","PCZJbQdYpsI");
				startActivity(i);
			}
		});
        //Ejercicio 15
		layout15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row 15 sends the same GIF and video extras as row 3, since both rows show the
				// same exercise.
				isPaused = true;
				isCanceled = true;
				Intent i = new Intent(Clase5Nivel3Entreno15.this, DetailActivityClases.class);
				i.putExtra("titulo", titu15);
				i.putExtra("desc", des15);
				i.putExtra("gif", "z38.gif");
				i.putExtra("video","8XToAM3I8YE");
				startActivity(i);
			}
		});


		// Untuk iklan
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Must run after mBottomBanner is assigned on the line above, since it calls loadAd on
		// that field.
		setUpBottomBanner();


			progressBar = findViewById(R.id.progressBar);
			// Turning the bar 180 degrees makes it fill and empty from the opposite end.
			progressBar.setRotation(180);
			textView = findViewById(R.id.timer);
			textView2 = findViewById(R.id.timer2);
			// The start prompt stays until the first running tick clears timer2.
			textView2.setText(R.string.start);
			ttsManager = new TTSManager();
			ttsManager.init(this);
			ImageView buttonBack = (ImageView) findViewById(R.id.buttonClose);
			buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Does the same as onBackPressed: cancels the countdown, then replaces this
					// screen with the level's session list.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));
				}
			});
			ImageView buttonShare = findViewById(R.id.buttonShare);
			buttonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the flag is set. Since isPaused is true before onPause runs, the timer
					// is not restarted automatically when the chooser closes.
					isPaused = true;
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "Share with"));
				}
			});
			ImageView buttonMenu = findViewById(R.id.buttonMenu);
			buttonMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The DialogMenu constructor builds and shows the dialog itself, so the
					// reference is not used afterwards.
					DialogMenu alerta = new DialogMenu(Clase5Nivel3Entreno15.this);
				}
			});
			ImageView buttonEdit = findViewById(R.id.buttonEditar);
			buttonEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// This leaves the flags untouched, so a running countdown is stopped by
					// onPause and restarted by onResume from the saved time. The "voz" and "pito"
					// settings are read at each use, so changes made there apply at once.
					startActivity(new Intent(getApplication(), UserSettingsActivity.class));
				}
			});
			// Uses the default preferences file. It is assigned before any listener can fire,
			// because clicks only arrive after onCreate returns.
			this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			ImageView buttonEmpezar = findViewById(R.id.continuar);
			buttonEmpezar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Also serves as resume, since start reuses whatever timeRemaining the last
					// tick left.
					start();
				}
			});

			ImageView buttonPausa = findViewById(R.id.pausa);
			buttonPausa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Speech is on unless "voz" has been stored as false; a missing key counts as
					// true.
					if (sharedPref.getBoolean("voz", true)){
						String text = getResources().getString(R.string.sn_pause);
						ttsManager.initQueue(text);
					}

					// The timer notices this on its next tick and cancels. timeRemaining keeps the
					// value from the last running tick.
					isPaused = true;
				}
			});

			onNewIntent(getIntent());
		}

		/**
		 * At most one timer is live at a time, because start cancels the previous one before
		 * creating another.
		 */
		private CountDownTimer countDownTimer;
		/** Set when onPause stopped a running countdown, so onResume starts it again. */
		private boolean resumeOnReturn = false;

		private void start() {
			isPaused = false;
			isCanceled = false;
			// This local copy fixes the new timer's length. The field is then updated from the
			// ticks.
			final long timeRemaining = this.timeRemaining;
			// Without this, pressing start twice would leave two timers ticking, both writing the
			// views and timeRemaining.
			if (countDownTimer != null) countDownTimer.cancel();
			countDownTimer = new CountDownTimer(timeRemaining, 100) {
				public void onTick(long millisUntilFinished) {
					// A paused or cancelled timer stops itself here; cancel is seen on the next
					// tick or at the start of onFinish, up to 100 ms after the flag is set.
					if (isPaused || isCanceled) {
						cancel();
					} else {
						// Example: millisUntilFinished 7350 shows "7" and sets the progress to 73.
						// At 10000 the progress is 100.
						textView.setText("" + millisUntilFinished / 1000);
						textView2.setText("");
						int progressPercentage = (int) (millisUntilFinished / 100);
						progressBar.setProgress(progressPercentage);
						// The qualified name is needed to reach the field, because the local
						// timeRemaining above shadows it.
						Clase5Nivel3Entreno15.this.timeRemaining = millisUntilFinished;
					}
				}
				// onFinish only runs when no tick cancelled the timer first, and it returns at once
				// if isPaused or isCanceled is set.
				public void onFinish() {
					if (isPaused || isCanceled) return;
					if (sharedPref.getBoolean("pito", true)) {
						SoundPool.playWhistle(getApplicationContext());
					}
					if (sharedPref.getBoolean("voz", true)){
						// The spoken name is that of row 1, the exercise the runner opens with.
						String text = getResources().getString(R.string.z63);
						ttsManager.initQueue(text);
					}
					progressBar.setProgress(0);
					// The runner starts with no extras. overridePendingTransition(0, 0) removes
					// the switch animation.
					Intent intent = new Intent(Clase5Nivel3Entreno15.this, MainActivity1.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finishAffinity();
				}
			}.start();
			// The start2 announcement is queued on every start, resumes included, right after the
			// timer begins.
			if (sharedPref.getBoolean("voz", true)) {
				String text = getResources().getString(R.string.start2);
				ttsManager.initQueue(text);
			}
		}

		@Override
		public void onBackPressed() {
			// isCanceled is set before finish so a pending onFinish returns early. The level list
			// is started explicitly instead of relying on the back stack.
			isCanceled = true;
			finish();
			startActivity(new Intent(this, Clase5ActivityNivel_3.class));
		}


		// Untuk iklan
		private void setUpBottomBanner(){

			// addTestDevice makes requests from the device with that id receive test ads.
			AdRequest adRequest  = new AdRequest.Builder()
					.addTestDevice(DEVICE_ID)
					.build();


			mBottomBanner.loadAd(adRequest);
			// The overrides are empty, so nothing reacts to an ad loading or closing.
			mBottomBanner.setAdListener(new AdListener(){

				@Override
				public void onAdLoaded(){
				}

				@Override
				public void onAdClosed(){
				}


			});
		}

		@Override
		public void onResume(){
			super.onResume();
			if(mBottomBanner != null)
				mBottomBanner.resume();

			if (resumeOnReturn) {
				// The flag is cleared before start so that a later resume does not restart the
				// timer again. start itself clears isPaused.
				resumeOnReturn = false;
				start();
			}
		}

		@Override
		public void onPause(){
			super.onPause();

			// Only a timer that is running and not flagged is stopped and remembered here. Once
			// the user, a row tap or share has set isPaused, nothing is recorded, and onResume
			// will not restart it.
			if (countDownTimer != null && !isPaused && !isCanceled) {
				countDownTimer.cancel();
				isPaused = true;
				resumeOnReturn = true;
			}
			if(mBottomBanner != null)
				mBottomBanner.pause();
		}

		@Override
		public void onDestroy(){
			super.onDestroy();
			if (countDownTimer != null) {
				// Cancelling stops further ticks from reaching the views of a destroyed activity.
				countDownTimer.cancel();
			}
			if(mBottomBanner != null)
				mBottomBanner.destroy();
		}
	/**
	 * It is an inner class, so its listeners can call the enclosing activity's startActivity. All
	 * its work happens in the constructor, which ends by showing the dialog.
	 */
	public class DialogMenu {
		DialogMenu(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or a tap outside the dialog closes it, as well as the close button.
			dialog.setCancelable(true);
			// The transparent window background lets the shapes in the dialog's own layout show
			// through.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_menu);
			ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button mPro = (Button) dialog.findViewById(R.id.buttonPro);
			Button mApps = (Button) dialog.findViewById(R.id.buttonOtherApps);
			mCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			mPro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the listing through ACTION_VIEW. The dialog stays open behind the
					// viewer.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
					startActivity(i);
				}
			});

			mApps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
					startActivity(i);
				}
			});
			// The dialog is shown last, after all three buttons have their listeners.
			dialog.show();
		}
	}
}
