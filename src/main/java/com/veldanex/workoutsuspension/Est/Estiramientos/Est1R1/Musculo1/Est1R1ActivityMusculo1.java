/*
 * Shows the routine list for one muscle group of the first stretching set and keeps a completed
 * flag per routine on the device. onCreate fills the shared detail layout with this group's title,
 * counters and images. It hides rows 1 to 5 and 10 and sends taps on rows 6 to 9 to onClick. It
 * also binds ten check boxes to the boolean keys "R1M1" through "R10M1" in the "spWords"
 * preferences. Each box is first restored from its key and then writes back on every change, while
 * the toolbar menu handles sharing, two web pages and the up arrow.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1;

import android.annotation.SuppressLint;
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

import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1.Rutinas.R6M1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1.Rutinas.R7M1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1.Rutinas.R8M1Activity;
import com.veldanex.workoutsuspension.Est.Estiramientos.Est1R1.Musculo1.Rutinas.R9M1Activity;
import com.veldanex.workoutsuspension.R;
import com.uniquestudio.library.CircleCheckBox;

/**
 * List of the ten routines in this group. Each row opens its own routine screen, and each check
 * box stores a completed flag under the keys "R1M1" to "R10M1" in "spWords".
 */
public class Est1R1ActivityMusculo1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stored as a field but only used inside onCreate, where it becomes the action bar.
     */
    private Toolbar mToolBar;

    TextView t_musculo, t_nEjercicios, t_Titulo;
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button10;
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4,
            checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10;


    public final static String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * Lint flags edit() calls whose changes are not committed in the same scope. Here each editor
     * is applied later, inside its check box listener, so the warning does not fit this pattern.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This same detail layout offers ten rows and ten check boxes. Each group's screen decides
        // for itself which rows to show and which screens they open.
        setContentView(R.layout.activity_rutinas_1_detalle);

        //Toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null here because a toolbar was just installed. The up arrow
        // enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.musculo_1);

        // Necesito encontrar por Id: Título - Ejercicios
        t_musculo = findViewById(R.id.t_musculo);
        // Both counters are fixed literal text. They are not computed from the visible rows or
        // from the stored flags.
        t_musculo.setText("4");

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("4");

        t_Titulo = findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.musculo_1);

        ImageView imageViewLevel = findViewById(R.id.image);
        imageViewLevel.setImageResource(R.drawable.est1_rutina_1);

        ImageView imageViewMusculo = findViewById(R.id.imageMusculo);
        imageViewMusculo.setImageResource(R.drawable.espacio);

        // Button
        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // GONE removes the row from layout so it takes no space. Hidden rows get no click
        // listener, and onClick has no case for them.
        Button1.setVisibility(View.GONE);

        Button2 = (LinearLayout) findViewById(R.id.Button2);
        Button2.setVisibility(View.GONE);

        Button3 = (LinearLayout) findViewById(R.id.Button3);
        Button3.setVisibility(View.GONE);

        Button4 = (LinearLayout) findViewById(R.id.Button4);
        Button4.setVisibility(View.GONE);

        Button5 = (LinearLayout) findViewById(R.id.Button5);
        Button5.setVisibility(View.GONE);

        Button6 = (LinearLayout) findViewById(R.id.Button6);
        // The activity itself listens for rows 6 to 9, and onClick tells them apart by view id.
        Button6.setOnClickListener(this);

        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        Button8 = (LinearLayout) findViewById(R.id.Button8);
        Button8.setOnClickListener(this);

        Button9 = (LinearLayout) findViewById(R.id.Button9);
        Button9.setOnClickListener(this);

        Button10 = (LinearLayout) findViewById(R.id.Button10);
        Button10.setVisibility(View.GONE);

        // CheckBox Rutinas Terminadas boolean
        checkBox = findViewById(R.id.circle_check_box);
        // All ten lookups below use the same name and mode, so they share one store. Each key
        // carries this group's suffix "M1", so flags saved by other groups' screens under their
        // own suffix do not collide with these.
        final SharedPreferences sharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // One editor per box is kept for the life of the screen. apply commits its pending change,
        // so the same editor can be reused on every later toggle.
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        //  Check Rutina boolean.
        if (sharedPreferences.contains("R1M1") && sharedPreferences.getBoolean("R1M1",false)) {
            checkBox.setChecked(true); //Se marca el estado
        } else{
            checkBox.setChecked(false);
        }

        // The listener is attached only after the stored state is restored, so the setChecked
        // calls above cannot trigger a write through it.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox.isChecked()) {
                    editor.putBoolean("R1M1", true);
                    // apply updates the in-memory store at once and writes to disk in the
                    // background, so a later read on this screen already sees the new value.
                    editor.apply();
                } else{
                    editor.putBoolean("R1M1", false);
                    editor.apply();
                }
            }
        });

        // CheckBox Rutinas Terminadas boolean
        checkBox2 = findViewById(R.id.circle_check_box_2);
        // Same restore-then-listen pattern as the first box, here with key "R2M1"; boxes 3 to 10
        // repeat it with their own keys.
        final SharedPreferences sharedPreferences2 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sharedPreferences2.edit();

        //  Check Rutina boolean.
        if (sharedPreferences2.contains("R2M1") && sharedPreferences2.getBoolean("R2M1",false)) {
            checkBox2.setChecked(true); //Se marca el estado
        } else{
            checkBox2.setChecked(false);
        }

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox2.isChecked()) {
                    editor2.putBoolean("R2M1", true);
                    editor2.apply();
                } else{
                    editor2.putBoolean("R2M1", false);
                    editor2.apply();
                }
            }
        });

        // CheckBox Rutinas Terminadas boolean
        checkBox3 = findViewById(R.id.circle_check_box_3);
        final SharedPreferences sharedPreferences3 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sharedPreferences3.edit();

        //  Check Rutina boolean.
        if (sharedPreferences3.contains("R3M1") && sharedPreferences3.getBoolean("R3M1",false)) {
            checkBox3.setChecked(true); //Se marca el estado
        } else{
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox3.isChecked()) {
                    editor3.putBoolean("R3M1", true);
                    editor3.apply();
                } else{
                    editor3.putBoolean("R3M1", false);
                    editor3.apply();
                }
            }
        });

        // CheckBox Rutinas Terminadas boolean
        checkBox4 = findViewById(R.id.circle_check_box_4);
        final SharedPreferences sharedPreferences4 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sharedPreferences4.edit();

        //  Check Rutina boolean.
        if (sharedPreferences4.contains("R4M1") && sharedPreferences4.getBoolean("R4M1",false)) {
            checkBox4.setChecked(true); //Se marca el estado
        } else{
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox4.isChecked()) {
                    editor4.putBoolean("R4M1", true);
                    editor4.apply();
                } else{
                    editor4.putBoolean("R4M1", false);
                    editor4.apply();
                }
            }
        });

        // CheckBox Rutinas Terminadas boolean
        checkBox5 = findViewById(R.id.circle_check_box_5);
        final SharedPreferences sharedPreferences5 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sharedPreferences5.edit();

        //  Check Rutina boolean.
        if (sharedPreferences5.contains("R5M1") && sharedPreferences5.getBoolean("R5M1",false)) {
            checkBox5.setChecked(true); //Se marca el estado
        } else{
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox5.isChecked()) {
                    editor5.putBoolean("R5M1", true);
                    editor5.apply();
                } else{
                    editor5.putBoolean("R5M1", false);
                    editor5.apply();
                }
            }
        });

        // CheckBox Rutinas Terminadas boolean
        checkBox6 = findViewById(R.id.circle_check_box_6);
        // Box 6 sits beside the first visible row. Its flag is independent of whether R6M1Activity
        // was ever opened, because only the user's tap on the box changes it.
        final SharedPreferences sharedPreferences6 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sharedPreferences6.edit();

        //  Check Rutina boolean.
        if (sharedPreferences6.contains("R6M1") && sharedPreferences6.getBoolean("R6M1",false)) {
            checkBox6.setChecked(true); //Se marca el estado
        } else{
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox6.isChecked()) {
                    editor6.putBoolean("R6M1", true);
                    editor6.apply();
                } else{
                    editor6.putBoolean("R6M1", false);
                    editor6.apply();
                }
            }
        });

        // CheckBox Rutinas Terminadas boolean
        checkBox7 = findViewById(R.id.circle_check_box_7);
        final SharedPreferences sharedPreferences7 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sharedPreferences7.edit();

        //  Check Rutina boolean.
        if (sharedPreferences7.contains("R7M1") && sharedPreferences7.getBoolean("R7M1",false)) {
            checkBox7.setChecked(true); //Se marca el estado
        } else{
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox7.isChecked()) {
                    editor7.putBoolean("R7M1", true);
                    editor7.apply();
                } else{
                    editor7.putBoolean("R7M1", false);
                    editor7.apply();
                }
            }
        });

        // CheckBox Rutinas Terminadas boolean
        checkBox8 = findViewById(R.id.circle_check_box_8);
        final SharedPreferences sharedPreferences8 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sharedPreferences8.edit();

        //  Check Rutina boolean.
        if (sharedPreferences8.contains("R8M1") && sharedPreferences8.getBoolean("R8M1",false)) {
            checkBox8.setChecked(true); //Se marca el estado
        } else{
            checkBox8.setChecked(false);
        }

        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox8.isChecked()) {
                    editor8.putBoolean("R8M1", true);
                    editor8.apply();
                } else{
                    editor8.putBoolean("R8M1", false);
                    editor8.apply();
                }
            }
        });

        // CheckBox Rutinas Terminadas boolean
        checkBox9 = findViewById(R.id.circle_check_box_9);
        final SharedPreferences sharedPreferences9 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sharedPreferences9.edit();

        //  Check Rutina boolean.
        if (sharedPreferences9.contains("R9M1") && sharedPreferences9.getBoolean("R9M1",false)) {
            checkBox9.setChecked(true); //Se marca el estado
        } else{
            checkBox9.setChecked(false);
        }

        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox9.isChecked()) {
                    editor9.putBoolean("R9M1", true);
                    editor9.apply();
                } else{
                    editor9.putBoolean("R9M1", false);
                    editor9.apply();
                }
            }
        });

        // CheckBox Rutinas Terminadas boolean
        checkBox10 = findViewById(R.id.circle_check_box_10);
        // The tenth box is looked up and bound like the others even though Button10 was hidden
        // above. Whether the box itself shows depends on where it sits in the layout.
        final SharedPreferences sharedPreferences10 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = sharedPreferences10.edit();

        //  Check Rutina boolean.
        if (sharedPreferences10.contains("R10M1") && sharedPreferences10.getBoolean("R10M1",false)) {
            checkBox10.setChecked(true); //Se marca el estado
        } else{
            checkBox10.setChecked(false);
        }

        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                //Guardamos el checked
                if (checkBox10.isChecked()) {
                    editor10.putBoolean("R10M1", true);
                    editor10.apply();
                } else{
                    editor10.putBoolean("R10M1", false);
                    editor10.apply();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated share menu appear in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ids are compared in separate if statements. The two link branches below do not return,
        // so after starting their screen, control continues through the later checks and ends at
        // the super call.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            // ACTION_SEND with type text/plain lets any app that accepts plain text receive the
            // store link as its message.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
            sendIntent.setType("text/plain");

            // createChooser always shows a picker titled "Share with" instead of silently using a
            // default app.
            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            startActivity(shareIntent);
            return true;
        }
        if (id == R.id.action_versiongold) {
            // ACTION_VIEW on a web address opens it in whichever app handles that scheme.
            // startActivity throws ActivityNotFoundException if no app can.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }
        // Compares item.getItemId() again, which is the same value already held in id.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            // finish closes this screen and returns to the one that started it, which gives the up
            // arrow the same effect as back.
            finish();
            return true;
        }

        // Any item not matched above goes to the default handling, which returns false for ids the
        // base class does not know.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only rows 6 to 9 were given this listener. Each case starts its routine screen with a
        // plain intent and no extras, and any other id does nothing.
        switch (v.getId()) {

            case R.id.Button6:
                // For example, tapping Button6 starts R6M1Activity. The row's own number picks the
                // screen, not its position among the visible rows, so the first visible row opens
                // routine 6.
                Intent intent6 = new Intent(this, R6M1Activity.class);
                startActivity(intent6);
                break;

            case R.id.Button7:
                Intent intent7 = new Intent(this, R7M1Activity.class);
                startActivity(intent7);
                break;

            case R.id.Button8:
                Intent intent8 = new Intent(this, R8M1Activity.class);
                startActivity(intent8);
                break;

            case R.id.Button9:
                Intent intent9 = new Intent(this, R9M1Activity.class);
                startActivity(intent9);
                break;
        }
    }


}
