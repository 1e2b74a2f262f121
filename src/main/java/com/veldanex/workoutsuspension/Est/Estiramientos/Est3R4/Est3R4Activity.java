/*
 * Shows the overview of one stretching program with ten routines: a header with title, image and
 * fixed counts, ten rows that each open one routine activity, and ten round check boxes that
 * remember which routines the user has ticked. In onCreate each check box first reads its flag
 * from the "spWords" preferences file under a key from Est3R4R1 to Est3R4R10, and only then gets a
 * listener that writes later changes back with apply. Row taps all go through the single onClick
 * switch, which maps each row id to its routine activity. The options menu offers sharing, two
 * store links and an up arrow that closes the screen.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R10Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R2Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R3Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R4Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R5Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R6Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R7Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R8Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est3R4.Rutinas.Est3R4R9Activity;
import com.veldanex.workoutsuspension.R;
import com.uniquestudio.library.CircleCheckBox;

public class Est3R4Activity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolBar;
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    TextView t_musculo;
    TextView t_nEjercicios;
    TextView t_Titulo;
    LinearLayout Button1;
    LinearLayout Button2;
    LinearLayout Button3;
    LinearLayout Button4;
    LinearLayout Button5;
    LinearLayout Button6;
    LinearLayout Button7;
    LinearLayout Button8;
    LinearLayout Button9;
    LinearLayout Button10;
    /**
     * The ten check boxes pair by number with the ten rows and with the keys Est3R4R1 to
     * Est3R4R10; checkBox, without a number, belongs to routine 1.
     */
    CircleCheckBox checkBox;
    CircleCheckBox checkBox2;
    CircleCheckBox checkBox3;
    CircleCheckBox checkBox4;
    CircleCheckBox checkBox5;
    CircleCheckBox checkBox6;
    CircleCheckBox checkBox7;
    CircleCheckBox checkBox8;
    CircleCheckBox checkBox9;
    CircleCheckBox checkBox10;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below, or the next call on the null result
        // throws a NullPointerException.
        setContentView(R.layout.activity_est1_detalle);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle (R.string.est3_rutina_4);

        t_musculo = (TextView) findViewById(R.id.t_musculo);
        // Both header counts are the fixed string "10", matching the ten rows and check boxes
        // wired below; adding or removing a routine means updating them by hand.
        t_musculo.setText("10");
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("10");
        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.est3_rutina_4);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est3_rutina_4);

        ImageView imageMusculo = (ImageView) findViewById(R.id.imageMusculo);
        // The muscle image slot is filled with the espacio drawable.
        imageMusculo.setImageResource(R.drawable.espacio);

        // Every row shares this activity as its click listener, and onClick tells them apart by
        // view id.
        Button1 = (LinearLayout) findViewById(R.id.Button1);
        Button1.setOnClickListener(this);
        Button2 = (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener(this);
        Button3 = (LinearLayout) findViewById(R.id.Button3);
        Button3.setOnClickListener(this);
        Button4 = (LinearLayout) findViewById(R.id.Button4);
        Button4.setOnClickListener(this);
        Button5 = (LinearLayout) findViewById(R.id.Button5);
        Button5.setOnClickListener(this);
        Button6 = (LinearLayout) findViewById(R.id.Button6);
        Button6.setOnClickListener(this);
        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener(this);
        Button8 = (LinearLayout) findViewById(R.id.Button8);
        Button8.setOnClickListener(this);
        Button9 = (LinearLayout) findViewById(R.id.Button9);
        Button9.setOnClickListener(this);
        Button10 = (LinearLayout) findViewById(R.id.Button10);
        Button10.setOnClickListener(this);

        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // getSharedPreferences returns the same instance for the same name within the process, so
        // all ten lookups below read and write one "spWords" file, the same file Est3R3R9Activity
        // writes exercise data to; the key names differ, so the entries don't overwrite each
        // other.
        SharedPreferences sp=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor=sp.edit();
        // The contains check and the getBoolean default both lead to false, so a missing key and a
        // stored false look the same; only a stored true checks the box.
        if (sp.contains("Est3R4R1")) {
            if (sp.getBoolean("Est3R4R1", false)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setChecked(false);
        }
        // The listener is attached after the stored state is applied, so restoring the box doesn't
        // write the flag back. apply() updates the in-memory values at once and writes to disk in
        // the background.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                // The state is read from the box itself rather than from newCheckedState; both
                // branches write the same key and differ only in the value.
                if (checkBox.isChecked()) {
                    editor.putBoolean("Est3R4R1", true);
                    editor.apply();
                } else {
                    editor.putBoolean("Est3R4R1", false);
                    editor.apply();
                }
            }
        });

        // Same read-then-listen order as routine 1, under key Est3R4R2; the local names spEst3R2
        // and editorEst3R2 refer to the same "spWords" file.
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        SharedPreferences spEst3R2=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // The editor is final so the anonymous listener can capture it, and it stays in use for as
        // long as the box can fire.
        final SharedPreferences.Editor editorEst3R2=spEst3R2.edit();
        if (spEst3R2.contains("Est3R4R2")) {
            if (spEst3R2.getBoolean("Est3R4R2", false)) {
                checkBox2.setChecked(true);
            } else {
                checkBox2.setChecked(false);
            }
        } else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                if (checkBox2.isChecked()) {
                    editorEst3R2.putBoolean("Est3R4R2", true);
                    editorEst3R2.apply();
                } else {
                    editorEst3R2.putBoolean("Est3R4R2", false);
                    editorEst3R2.apply();
                }
            }
        });

        // Routine 3, key Est3R4R3, same pattern: restore first, then attach the listener.
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        SharedPreferences spEst3R3=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorEst3R3=spEst3R3.edit();
        if (spEst3R3.contains("Est3R4R3")) {
            if (spEst3R3.getBoolean("Est3R4R3", false)) {
                checkBox3.setChecked(true);
            } else {
                checkBox3.setChecked(false);
            }
        } else {
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                if (checkBox3.isChecked()) {
                    editorEst3R3.putBoolean("Est3R4R3", true);
                    editorEst3R3.apply();
                } else {
                    editorEst3R3.putBoolean("Est3R4R3", false);
                    editorEst3R3.apply();
                }
            }
        });

        // Routine 4, key Est3R4R4; a stored true is the only case that checks the box.
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        SharedPreferences spEst3R4=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorEst3R4=spEst3R4.edit();
        if (spEst3R4.contains("Est3R4R4")) {
            if (spEst3R4.getBoolean("Est3R4R4", false)) {
                checkBox4.setChecked(true);
            } else {
                checkBox4.setChecked(false);
            }
        } else {
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                if (checkBox4.isChecked()) {
                    editorEst3R4.putBoolean("Est3R4R4", true);
                    editorEst3R4.apply();
                } else {
                    editorEst3R4.putBoolean("Est3R4R4", false);
                    editorEst3R4.apply();
                }
            }
        });

        // Routine 5, key Est3R4R5, with its own editor over the shared file.
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        SharedPreferences spEst3R5=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorEst3R5=spEst3R5.edit();
        if (spEst3R5.contains("Est3R4R5")) {
            if (spEst3R5.getBoolean("Est3R4R5", false)) {
                checkBox5.setChecked(true);
            } else {
                checkBox5.setChecked(false);
            }
        } else {
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                if (checkBox5.isChecked()) {
                    editorEst3R5.putBoolean("Est3R4R5", true);
                    editorEst3R5.apply();
                } else {
                    editorEst3R5.putBoolean("Est3R4R5", false);
                    editorEst3R5.apply();
                }
            }
        });

        // Routine 6, key Est3R4R6, read before the listener is set.
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        SharedPreferences spEst3R6=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorEst3R6=spEst3R6.edit();
        if (spEst3R6.contains("Est3R4R6")) {
            if (spEst3R6.getBoolean("Est3R4R6", false)) {
                checkBox6.setChecked(true);
            } else {
                checkBox6.setChecked(false);
            }
        } else {
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                if (checkBox6.isChecked()) {
                    editorEst3R6.putBoolean("Est3R4R6", true);
                    editorEst3R6.apply();
                } else {
                    editorEst3R6.putBoolean("Est3R4R6", false);
                    editorEst3R6.apply();
                }
            }
        });

        // Routine 7, key Est3R4R7, same pattern.
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        SharedPreferences spEst3R7=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorEst3R7=spEst3R7.edit();
        if (spEst3R7.contains("Est3R4R7")) {
            if (spEst3R7.getBoolean("Est3R4R7", false)) {
                checkBox7.setChecked(true);
            } else {
                checkBox7.setChecked(false);
            }
        } else {
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                if (checkBox7.isChecked()) {
                    editorEst3R7.putBoolean("Est3R4R7", true);
                    editorEst3R7.apply();
                } else {
                    editorEst3R7.putBoolean("Est3R4R7", false);
                    editorEst3R7.apply();
                }
            }
        });

        // Routine 8, key Est3R4R8, same pattern.
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        SharedPreferences spEst3R8=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorEst3R8=spEst3R8.edit();
        if (spEst3R8.contains("Est3R4R8")) {
            if (spEst3R8.getBoolean("Est3R4R8", false)) {
                checkBox8.setChecked(true);
            } else {
                checkBox8.setChecked(false);
            }
        } else {
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                if (checkBox8.isChecked()) {
                    editorEst3R8.putBoolean("Est3R4R8", true);
                    editorEst3R8.apply();
                } else {
                    editorEst3R8.putBoolean("Est3R4R8", false);
                    editorEst3R8.apply();
                }
            }
        });

        // Routine 9, key Est3R4R9, same pattern.
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        SharedPreferences spEst3R9=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorEst3R9=spEst3R9.edit();
        if (spEst3R9.contains("Est3R4R9")) {
            if (spEst3R9.getBoolean("Est3R4R9", false)) {
                checkBox9.setChecked(true);
            } else {
                checkBox9.setChecked(false);
            }
        } else {
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                if (checkBox9.isChecked()) {
                    editorEst3R9.putBoolean("Est3R4R9", true);
                    editorEst3R9.apply();
                } else {
                    editorEst3R9.putBoolean("Est3R4R9", false);
                    editorEst3R9.apply();
                }
            }
        });

        // Routine 10 uses key Est3R4R10. Adding a routine needs a matching key, check box id, row
        // id, onClick case and header counts.
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        SharedPreferences spEst3R10=getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorEst3R10=spEst3R10.edit();
        if (spEst3R10.contains("Est3R4R10")) {
            if (spEst3R10.getBoolean("Est3R4R10", false)) {
                checkBox10.setChecked(true);
            } else {
                checkBox10.setChecked(false);
            }
        } else {
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newCheckedState) {
                if (checkBox10.isChecked()) {
                    editorEst3R10.putBoolean("Est3R4R10", true);
                    editorEst3R10.apply();
                } else {
                    editorEst3R10.putBoolean("Est3R4R10", false);
                    editorEst3R10.apply();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same share menu as the routine screens; returning true shows it.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Plain-text share through a chooser; returning true stops the remaining checks.
            Intent intentCompartir = new Intent (Intent.ACTION_SEND);
            intentCompartir.setType("text/plain");
            intentCompartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");
            startActivity(intentCompartir.createChooser(intentCompartir, "Share with"));
            return true;
        }

        // No return here, so after starting the store page control passes through the other checks
        // and returns the superclass result.
        if (id == R.id.action_versiongold) {
            Intent intentGooglePlay = new Intent (Intent.ACTION_VIEW);
            intentGooglePlay.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.workoutapppro"));
            startActivity (intentGooglePlay);
        }

        if (id == R.id.otrasapps) {
            Intent intentGooglePlay = new Intent (Intent.ACTION_VIEW);
            intentGooglePlay.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity (intentGooglePlay);
        }

        // The up arrow enabled in onCreate arrives as android.R.id.home; finish() closes this
        // screen, and any flags already applied stay in the preferences file.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes a row tap by view id: ButtonN starts Est3R4RNActivity for N from 1 to 10. Any other
     * id matches no case, so nothing happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.Button1:
                Intent i = new Intent(this, Est3R4R1Activity.class);
                startActivity(i);
                break;

            case R.id.Button2:
                Intent j = new Intent(this, Est3R4R2Activity.class);
                startActivity(j);
                break;

            case R.id.Button3:
                Intent k = new Intent(this, Est3R4R3Activity.class);
                startActivity(k);
                break;

            case R.id.Button4:
                Intent l = new Intent(this, Est3R4R4Activity.class);
                startActivity(l);
                break;

            case R.id.Button5:
                Intent m = new Intent(this, Est3R4R5Activity.class);
                startActivity(m);
                break;

            case R.id.Button6:
                Intent n = new Intent(this, Est3R4R6Activity.class);
                startActivity(n);
                break;

            case R.id.Button7:
                Intent r = new Intent(this, Est3R4R7Activity.class);
                startActivity(r);
                break;

            case R.id.Button8:
                Intent s = new Intent(this, Est3R4R8Activity.class);
                startActivity(s);
                break;

            case R.id.Button9:
                Intent t = new Intent(this, Est3R4R9Activity.class);
                startActivity(t);
                break;

            case R.id.Button10:
                // The tenth case follows the same pattern and starts Est3R4R10Activity without
                // extras.
                Intent intent = new Intent(this, Est3R4R10Activity.class);
                startActivity(intent);
                break;
        }
    }
}
