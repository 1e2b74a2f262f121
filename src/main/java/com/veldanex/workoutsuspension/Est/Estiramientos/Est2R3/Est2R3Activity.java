/*
 * Shows the detail screen of a second stretching routine, built on the same layout as the previous
 * file but with only four exercise rows. onCreate sets the header, keeps rows 1, 2, 9 and 10
 * clickable and hides rows 3 to 8. It then restores ten round check boxes from the "spWords"
 * preference file under keys "Est2R3R1" to "Est2R3R10". Each box writes its state back when
 * toggled. The options menu and the row dispatch in onClick work the same way as in
 * Est2R2Activity.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est2R3;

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

import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R3.Rutinas.Est2R3R10Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R3.Rutinas.Est2R3R1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R3.Rutinas.Est2R3R2Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est2R3.Rutinas.Est2R3R9Activity;
import com.veldanex.workoutsuspension.R;
import com.uniquestudio.library.CircleCheckBox;

public class Est2R3Activity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Becomes the action bar in onCreate, carrying the title, the share menu and the Up arrow.
     */
    private Toolbar mToolBar;

    //BANNER
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";


    //EJERCICIOS TITULOS
    TextView t_musculo;

    /**
     * Row containers of the shared detail layout. Only rows 1, 2, 9 and 10 receive click
     * listeners; the other six are hidden.
     */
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
    TextView t_nEjercicios;
    TextView t_Titulo;

    //CHECKBOX
    CircleCheckBox checkBox;
    /**
     * Check boxes 2 to 10, each tied to the key Est2R3R plus its index.
     */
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout file as Est2R2Activity. The visible difference between the two screens comes
        // from the values and visibility set below.
        setContentView(R.layout.activity_est1_detalle);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns null until setSupportActionBar has run, so this order is
        // required.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.est2_rutina_3);

        t_musculo = findViewById(R.id.t_musculo);
        // Both counters are set to "4" as Strings. Passing the int 4 would select the resource-id
        // overload of setText instead.
        t_musculo.setText("4");
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("4");
        t_Titulo = findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.est2_rutina_3);
        ImageView t_Estiramientos;
        t_Estiramientos = findViewById(R.id.image);
        t_Estiramientos.setImageResource(R.drawable.est2_rutina_3);
        ImageView imageMusculo = findViewById(R.id.imageMusculo);
        // The second header image is set explicitly here, as in Est2R2Activity.
        imageMusculo.setImageResource(R.drawable.espacio);
        //LINEAR LAYOUT CLICKS
        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // Rows 1 and 2 send their clicks to onClick in this activity.
        Button1.setOnClickListener(this);

        Button2 = (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        Button3 = (LinearLayout) findViewById(R.id.Button3);
        // Rows 3 to 8 are collapsed with GONE and get no listener, so six rows disappear from the
        // list and onClick handles none of them.
        Button3.setVisibility(View.GONE);

        Button4 = (LinearLayout) findViewById(R.id.Button4);
        Button4.setVisibility(View.GONE);

        Button5 = (LinearLayout) findViewById(R.id.Button5);
        Button5.setVisibility(View.GONE);

        Button6 = (LinearLayout) findViewById(R.id.Button6);
        Button6.setVisibility(View.GONE);

        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7.setVisibility(View.GONE);

        Button8 = (LinearLayout) findViewById(R.id.Button8);
        Button8.setVisibility(View.GONE);

        Button9 = (LinearLayout) findViewById(R.id.Button9);
        // Rows 9 and 10 remain, giving four visible rows in all: 1, 2, 9 and 10.
        Button9.setOnClickListener(this);

        Button10 = (LinearLayout) findViewById(R.id.Button10);
        Button10.setOnClickListener(this);

        //CHECKBOX
        checkBox = (CircleCheckBox)findViewById(R.id.circle_check_box);

        // Opens the private "spWords" file also used by Est2R2Activity. The key prefix Est2R3R
        // keeps this screen's entries apart from the Est2R2R ones.
        final SharedPreferences sharedPref = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        // Editor held for the lifetime of the listener closure; it must be final, or effectively
        // final, to be captured by the anonymous class.
        final SharedPreferences.Editor editor = sharedPref.edit();

        // Restores the tick only for a stored true. A missing key, as on a fresh install, and a
        // stored false both give an unchecked box.
        if(sharedPref.contains("Est2R3R1") && sharedPref.getBoolean("Est2R3R1", false)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The listener is registered after the initial state is set, so restoring the state does
        // not pass through the save path.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Uses isChecked() on the box rather than the callback argument. A true state
                // stores true; anything else stores false.
                if(checkBox.isChecked()){
                    editor.putBoolean("Est2R3R1",true);
                    // apply updates the in-memory preferences right away and commits to disk
                    // asynchronously.
                    editor.apply();
                } else {
                    editor.putBoolean("Est2R3R1",false);
                    editor.apply();
                }
            }

        });

        //CHECKBOX 2
        checkBox2 = (CircleCheckBox)findViewById(R.id.circle_check_box_2);

        final SharedPreferences sharedPref2 = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sharedPref2.edit();

        // Box 2 loads from Est2R3R2 under the same rule: only true shows a tick.
        if(sharedPref2.contains("Est2R3R2") && sharedPref2.getBoolean("Est2R3R2", false)) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Saves box 2 under Est2R3R2 through editor2 on each toggle.
                if(checkBox2.isChecked()){
                    editor2.putBoolean("Est2R3R2",true);
                    editor2.apply();
                } else {
                    editor2.putBoolean("Est2R3R2",false);
                    editor2.apply();
                }
            }

        });

        //CHECKBOX 3
        checkBox3 = (CircleCheckBox)findViewById(R.id.circle_check_box_3);

        final SharedPreferences sharedPref3 = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sharedPref3.edit();

        // Boxes 3 to 8 are restored and saved even though rows 3 to 8 are hidden. Box 3 uses
        // Est2R3R3.
        if(sharedPref3.contains("Est2R3R3") && sharedPref3.getBoolean("Est2R3R3", false)) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox3.isChecked()){
                    editor3.putBoolean("Est2R3R3",true);
                    editor3.apply();
                } else {
                    editor3.putBoolean("Est2R3R3",false);
                    editor3.apply();
                }
            }

        });

        //CHECKBOX 4
        checkBox4 = (CircleCheckBox)findViewById(R.id.circle_check_box_4);

        final SharedPreferences sharedPref4 = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sharedPref4.edit();

        // Box 4 restores from Est2R3R4.
        if(sharedPref4.contains("Est2R3R4") && sharedPref4.getBoolean("Est2R3R4", false)) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox4.isChecked()){
                    editor4.putBoolean("Est2R3R4",true);
                    editor4.apply();
                } else {
                    editor4.putBoolean("Est2R3R4",false);
                    editor4.apply();
                }
            }

        });

        //CHECKBOX 5
        checkBox5 = (CircleCheckBox)findViewById(R.id.circle_check_box_5);

        final SharedPreferences sharedPref5 = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sharedPref5.edit();

        // Box 5 restores from Est2R3R5.
        if(sharedPref5.contains("Est2R3R5") && sharedPref5.getBoolean("Est2R3R5", false)) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox5.isChecked()){
                    editor5.putBoolean("Est2R3R5",true);
                    editor5.apply();
                } else {
                    editor5.putBoolean("Est2R3R5",false);
                    editor5.apply();
                }
            }

        });

        //CHECKBOX 6
        checkBox6 = (CircleCheckBox)findViewById(R.id.circle_check_box_6);

        final SharedPreferences sharedPref6 = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sharedPref6.edit();

        // Box 6 restores from Est2R3R6.
        if(sharedPref6.contains("Est2R3R6") && sharedPref6.getBoolean("Est2R3R6", false)) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox6.isChecked()){
                    editor6.putBoolean("Est2R3R6",true);
                    editor6.apply();
                } else {
                    editor6.putBoolean("Est2R3R6",false);
                    editor6.apply();
                }
            }

        });

        //CHECKBOX 7
        checkBox7 = (CircleCheckBox)findViewById(R.id.circle_check_box_7);

        final SharedPreferences sharedPref7 = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sharedPref7.edit();

        // Box 7 restores from Est2R3R7.
        if(sharedPref7.contains("Est2R3R7") && sharedPref7.getBoolean("Est2R3R7", false)) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox7.isChecked()){
                    editor7.putBoolean("Est2R3R7",true);
                    editor7.apply();
                } else {
                    editor7.putBoolean("Est2R3R7",false);
                    editor7.apply();
                }
            }

        });

        //CHECKBOX 8
        checkBox8 = (CircleCheckBox)findViewById(R.id.circle_check_box_8);

        final SharedPreferences sharedPref8 = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sharedPref8.edit();

        // Box 8 restores from Est2R3R8.
        if(sharedPref8.contains("Est2R3R8") && sharedPref8.getBoolean("Est2R3R8", false)) {
            checkBox8.setChecked(true);
        } else {
            checkBox8.setChecked(false);
        }

        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox8.isChecked()){
                    editor8.putBoolean("Est2R3R8",true);
                    editor8.apply();
                } else {
                    editor8.putBoolean("Est2R3R8",false);
                    editor8.apply();
                }
            }

        });

        //CHECKBOX 9
        checkBox9 = (CircleCheckBox)findViewById(R.id.circle_check_box_9);

        final SharedPreferences sharedPref9 = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sharedPref9.edit();

        // Box 9 restores from Est2R3R9 and sits with the clickable row 9.
        if(sharedPref9.contains("Est2R3R9") && sharedPref9.getBoolean("Est2R3R9", false)) {
            checkBox9.setChecked(true);
        } else {
            checkBox9.setChecked(false);
        }

        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox9.isChecked()){
                    editor9.putBoolean("Est2R3R9",true);
                    editor9.apply();
                } else {
                    editor9.putBoolean("Est2R3R9",false);
                    editor9.apply();
                }
            }

        });

        //CHECKBOX 10
        checkBox10 = (CircleCheckBox)findViewById(R.id.circle_check_box_10);

        final SharedPreferences sharedPref10 = this.getSharedPreferences("spWords",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = sharedPref10.edit();

        // Box 10 uses Est2R3R10. Exact key matching keeps it separate from Est2R3R1.
        if(sharedPref10.contains("Est2R3R10") && sharedPref10.getBoolean("Est2R3R10", false)) {
            checkBox10.setChecked(true);
        } else {
            checkBox10.setChecked(false);
        }

        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox10.isChecked()){
                    editor10.putBoolean("Est2R3R10",true);
                    editor10.apply();
                } else {
                    editor10.putBoolean("Est2R3R10",false);
                    editor10.apply();
                }
            }

        });


    }

    //MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same menu resource as the other routine screen; returning true shows it.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        // Shares this app's store address as plain text through a chooser titled "Share with". It
        // returns true so nothing further runs.
        if (menuItemId == R.id.action_share){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType ("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        // Opens an external page through ACTION_VIEW. Control then continues to the later checks
        // and the superclass call, since there is no return here.
        if (menuItemId == R.id.action_versiongold){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
            startActivity(i);
        }

        // Opens another external page the same way, also without returning early.
        if (menuItemId == R.id.otrasapps){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
            startActivity(i);
        }

        // The Up arrow enabled in onCreate. It logs the press, then finish closes this screen.
        if(item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        // Unhandled items fall back to the default behaviour.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        // Only four ids can arrive here, since only rows 1, 2, 9 and 10 have this listener. Each
        // case launches the activity with the matching number.
        switch (v.getId()) {

            case R.id.Button1:

                Intent right1 = new Intent(this, Est2R3R1Activity.class);

                startActivity(right1);

                break;

            case R.id.Button2:

                Intent right2 = new Intent(this, Est2R3R2Activity.class);

                startActivity(right2);

                break;

            // Row 9 comes straight after row 2 because rows 3 to 8 were hidden without listeners.
            case R.id.Button9:

                Intent right9 = new Intent(this, Est2R3R9Activity.class);

                startActivity(right9);

                break;

            case R.id.Button10:

                Intent right10 = new Intent(this, Est2R3R10Activity.class);

                startActivity(right10);

                break;

            // Any other view id does nothing.
            default:
                break;
        }
    }



}
