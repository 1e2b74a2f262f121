/*
 * Shows a one-column list of fourteen diet plans under a banner ad. When a row is tapped, it
 * copies that plan into shared preferences and then opens the detail screen. onCreateView inflates
 * the layout, starts the banner, opens the "spWords" preferences file, attaches a RecyclerAdapter
 * to wordsList and then fills that list through prepareWordsList. itemClicked reads the same
 * wordsList at the tapped position and writes every value of that Word under fixed keys. It
 * commits synchronously and only then starts DetailDietasActivity. onResume, onPause and onDestroy
 * pass the fragment's lifecycle on to the banner, but only once onCreateView has found it.
 */
package com.veldanex.workoutsuspension.Dietas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Dietas.adapter.RecyclerAdapter;
import com.veldanex.workoutsuspension.Dietas.model.Word;
import com.veldanex.workoutsuspension.Dietas.wordActivity.DetailDietasActivity;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns the diet list and is also the adapter's click listener. It registers itself
 * with setListener in onCreateView, so the adapter can call itemClicked with the position of a
 * tapped row. The fields are set in onCreateView, and itemClicked relies on mSharedPreferences and
 * wordsList being set there first. That holds because the listener is registered in the same
 * method, after both are created.
 */
public class DietasFragment extends Fragment implements RecyclerAdapter.ClickListener {

    /**
     * Adapter built in onCreateView over wordsList and the fragment's context. It is
     * package-private, unlike the other fields. It is created again each time the view is created,
     * so it belongs to the current view.
     */
    RecyclerAdapter mRecyclerAdapter;
    /**
     * Diet entries in display order. Row position N maps to wordsList.get(N) in itemClicked, so
     * the order of the add calls in prepareWordsList is also the order of row positions. A new
     * empty list is made on every onCreateView call. Recreating the view therefore rebuilds the
     * fourteen entries from scratch instead of appending a second copy after the first.
     */
    private List<Word> wordsList;
    /**
     * List view found by the id recicladort in the inflated layout. It gets a fixed-size hint, the
     * default item animator, a one-column grid layout manager and the adapter, all in
     * onCreateView.
     */
    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * Handle to the "spWords" preferences file, opened in private mode in onCreateView. It must be
     * set before the first tap, because itemClicked calls edit() on it without checking for null.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Editor used by itemClicked. The field is reassigned from mSharedPreferences.edit() on every
     * tap, so no edits carry over from one tap to the next.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Identifier passed to AdRequest.Builder.addTestDevice when the banner request is built in
     * setUpBottomBanner. Because it is public and static, other classes can read it as
     * DietasFragment.DEVICE_ID without an instance.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    /**
     * Banner view looked up in onCreateView. It stays null until then, which is why onResume,
     * onPause and onDestroy each check it before calling into it.
     */
    private AdView mBottomBanner;

    /**
     * Empty public no-argument constructor. The fragment framework recreates fragments through a
     * constructor like this one, so setup work belongs in onCreateView rather than here.
     */
    public DietasFragment() {

    }

    /**
     * Builds everything the fragment needs before the first tap, in order: banner, preferences,
     * list, adapter wiring, then list contents. The root view is inflated without being attached
     * to container, because the framework attaches the returned view itself. Attaching it here as
     * well would add it twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflates R.layout.fragmento_recetas. The false argument keeps the new view detached from
        // container and only uses container for layout parameters.
        View rootView = inflater.inflate(R.layout.fragmento_recetas, container, false);
        // The banner has to be found before setUpBottomBanner runs. That method calls loadAd and
        // setAdListener on mBottomBanner, and both would throw a NullPointerException if the field
        // were still null.
        mBottomBanner = rootView.findViewById(R.id.av_bottom_banner);
        // The ad load starts here, before the list is built, so the request is in flight while the
        // rest of the view is set up.
        setUpBottomBanner();

        // Opens the preferences file while the fragment is attached to its activity. All 109 keys
        // that itemClicked writes go into this file, under the name "spWords".
        mSharedPreferences = getActivity().getSharedPreferences("spWords", Context.MODE_PRIVATE);

        // Fresh list for this view. Because it replaces any earlier list, entries from a previous
        // onCreateView call are dropped rather than repeated.
        wordsList = new ArrayList<>();

        // Finds the RecyclerView in the layout just inflated. If fragmento_recetas had no view
        // with this id, the next call on mRecyclerView would throw.
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recicladort);
        // The adapter gets the same wordsList object that prepareWordsList fills later in this
        // method and that itemClicked reads by position.
        mRecyclerAdapter = new RecyclerAdapter(getContext(), wordsList);
        // Tells RecyclerView that changes to the adapter's contents do not change the
        // RecyclerView's own size. This lets it skip resizing itself when items are added or
        // changed.
        mRecyclerView.setHasFixedSize(true);

        // Registers this fragment as the adapter's ClickListener. Without this call, taps on rows
        // would have no path into itemClicked.
        mRecyclerAdapter.setListener(this);

        // Uses RecyclerView's standard add, remove, move and change animations for rows.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A GridLayoutManager with a span count of 1 puts exactly one item in each row, so the
        // grid lays the plans out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // Attaches the adapter to the list view. The entries themselves are added in the following
        // prepareWordsList call, into the list the adapter was given.
        mRecyclerView.setAdapter(mRecyclerAdapter);

        /**
         * llama a la función prepare para hacer la llamada al metodo que se usara para ingresar
         * los datos de este fragment
         */
        prepareWordsList();

        // Returns the root so the fragment manager can place it into container. The banner, list
        // and adapter are all set up by this point.
        return rootView;
    }

    /**
     * Handles a row tap by copying every value of the Word at position into spWords, then opening
     * DetailDietasActivity. For example, position 0 is the 1400 kcal plan, position 4 is the first
     * ketogenic plan built from Dieta13 resources, and position 13 is the 4000 kcal plan. A
     * position outside 0 to 13 makes wordsList.get throw IndexOutOfBoundsException before anything
     * is written or started. The view argument is not read.
     */
    @Override
    public void itemClicked(View view, int position) {
        // Index lookup in the list the adapter was built with, so the adapter's row index and this
        // list index must refer to the same entry.
        Word word = wordsList.get(position);
        // The image and the title come back as int resource ids. They are stored as ints rather
        // than resolved into a drawable or text here.
        int image = word.getImage();
        int titulo = word.getTitulo();
        // Two free-text values, kept as Strings and written under the keys tiempo and calorias.
        String tiempo = word.getTiempo();
        String calorias = word.getCalorias();

        // The int getters getDiaD_M cover day D and meal slot M, each from 1 to 7, for 49 values
        // in all. They are read in three groups: slots 1 to 3 here, 4 to 6 and then 7 below. The
        // grouping has no effect on the result, since each value is put under its own key later.
        int dia1_1 = word.getDia1_1();
        int dia1_2 = word.getDia1_2();
        int dia1_3 = word.getDia1_3();
        int dia2_1 = word.getDia2_1();
        int dia2_2 = word.getDia2_2();
        int dia2_3 = word.getDia2_3();
        int dia3_1 = word.getDia3_1();
        int dia3_2 = word.getDia3_2();
        int dia3_3 = word.getDia3_3();
        int dia4_1 = word.getDia4_1();
        int dia4_2 = word.getDia4_2();
        int dia4_3 = word.getDia4_3();
        int dia5_1 = word.getDia5_1();
        int dia5_2 = word.getDia5_2();
        int dia5_3 = word.getDia5_3();
        int dia6_1 = word.getDia6_1();
        int dia6_2 = word.getDia6_2();
        int dia6_3 = word.getDia6_3();
        int dia7_1 = word.getDia7_1();
        int dia7_2 = word.getDia7_2();
        int dia7_3 = word.getDia7_3();

        // Meal slots 4 to 6 for all seven days, adding 21 int values to the 21 read above.
        int dia1_4 = word.getDia1_4();
        int dia1_5 = word.getDia1_5();
        int dia1_6 = word.getDia1_6();
        int dia2_4 = word.getDia2_4();
        int dia2_5 = word.getDia2_5();
        int dia2_6 = word.getDia2_6();
        int dia3_4 = word.getDia3_4();
        int dia3_5 = word.getDia3_5();
        int dia3_6 = word.getDia3_6();
        int dia4_4 = word.getDia4_4();
        int dia4_5 = word.getDia4_5();
        int dia4_6 = word.getDia4_6();
        int dia5_4 = word.getDia5_4();
        int dia5_5 = word.getDia5_5();
        int dia5_6 = word.getDia5_6();
        int dia6_4 = word.getDia6_4();
        int dia6_5 = word.getDia6_5();
        int dia6_6 = word.getDia6_6();
        int dia7_4 = word.getDia7_4();
        int dia7_5 = word.getDia7_5();
        int dia7_6 = word.getDia7_6();

        // Slot 7 for each day completes the 7 by 7 grid. For the ketogenic plans, slots 4 to 7 all
        // carry R.string.espacio, so these reads return that same id for every day.
        int dia1_7 = word.getDia1_7();
        int dia2_7 = word.getDia2_7();
        int dia3_7 = word.getDia3_7();
        int dia4_7 = word.getDia4_7();
        int dia5_7 = word.getDia5_7();
        int dia6_7 = word.getDia6_7();
        int dia7_7 = word.getDia7_7();

        // Seven per-day String values, written under the keys dia1 to dia7. These keys lack the
        // underscore suffix of the int keys such as dia1_1, so the two sets never collide in the
        // file.
        String ndia1 = word.getDia1();
        String ndia2 = word.getDia2();
        String ndia3 = word.getDia3();
        String ndia4 = word.getDia4();
        String ndia5 = word.getDia5();
        String ndia6 = word.getDia6();
        String ndia7 = word.getDia7();

        // The String getters getCDiaD_M give 49 per-day, per-meal values, read in several blocks.
        // The local names beginning dieta1_ hold values of whichever plan was tapped, not only the
        // first plan. They are stored under CdiaD_M keys; preference keys are case-sensitive, so
        // the capital C keeps them apart from the int keys diaD_M.
        String dieta1_dia1_comida1 = word.getCDia1_1();
        String dieta1_dia2_comida1= word.getCDia2_1();
        String dieta1_dia3_comida1= word.getCDia3_1();
        String dieta1_dia1_comida2= word.getCDia1_2();
        String dieta1_dia2_comida2= word.getCDia2_2();
        String dieta1_dia3_comida2= word.getCDia3_2();
        String dieta1_dia1_comida3= word.getCDia1_3();
        String dieta1_dia2_comida3= word.getCDia2_3();
        String dieta1_dia3_comida3= word.getCDia3_3();

        // Slots 4 to 6 for days 1 to 3, continuing the String grid.
        String dieta1_dia1_comida4= word.getCDia1_4();
        String dieta1_dia1_comida5= word.getCDia1_5();
        String dieta1_dia1_comida6= word.getCDia1_6();
        String dieta1_dia2_comida4= word.getCDia2_4();
        String dieta1_dia2_comida5= word.getCDia2_5();
        String dieta1_dia2_comida6= word.getCDia2_6();
        String dieta1_dia3_comida4= word.getCDia3_4();
        String dieta1_dia3_comida5= word.getCDia3_5();
        String dieta1_dia3_comida6= word.getCDia3_6();

        // Slots 1 to 7 for days 4 to 6, twenty-one String values in total.
        String cdia4_1= word.getCDia4_1();
        String cdia5_1= word.getCDia5_1();
        String cdia6_1= word.getCDia6_1();
        String cdia4_2= word.getCDia4_2();
        String cdia5_2= word.getCDia5_2();
        String cdia6_2= word.getCDia6_2();
        String cdia4_3= word.getCDia4_3();
        String cdia5_3= word.getCDia5_3();
        String cdia6_3= word.getCDia6_3();
        String cdia4_4= word.getCDia4_4();
        String cdia5_4= word.getCDia5_4();
        String cdia6_4= word.getCDia6_4();
        String cdia4_5= word.getCDia4_5();
        String cdia5_5= word.getCDia5_5();
        String cdia6_5= word.getCDia6_5();
        String cdia4_6= word.getCDia4_6();
        String cdia5_6= word.getCDia5_6();
        String cdia6_6= word.getCDia6_6();
        String cdia4_7= word.getCDia4_7();
        String cdia5_7= word.getCDia5_7();
        String cdia6_7= word.getCDia6_7();

        // Slot 7 for days 1 to 3, which the blocks above leave out.
        String cdia1_7= word.getCDia1_7();
        String cdia2_7= word.getCDia2_7();
        String cdia3_7= word.getCDia3_7();

        // All seven slots of day 7. Together with the blocks above, this reaches 49 String values,
        // one per day and slot.
        String dieta1_dia7_comida1= word.getCDia7_1();
        String dieta1_dia7_comida2= word.getCDia7_2();
        String dieta1_dia7_comida3= word.getCDia7_3();
        String dieta1_dia7_comida4= word.getCDia7_4();
        String dieta1_dia7_comida5= word.getCDia7_5();
        String dieta1_dia7_comida6= word.getCDia7_6();
        String dieta1_dia7_comida7= word.getCDia7_7();

        // A new Editor batches every put below until commit. Nothing is written to the file before
        // that call, so a failure partway through building the batch leaves the old values in
        // place.
        mEditor = mSharedPreferences.edit();


        // Four summary values come first: image and titulo as ints, tiempo and calorias as
        // Strings. The keys are the same on every tap, so selecting another plan overwrites the
        // previous plan's values instead of adding to them.
        mEditor.putInt("image", image);
        mEditor.putInt("titulo", titulo);
        mEditor.putString("tiempo", tiempo);
        mEditor.putString("calorias", calorias);

        // Int meal values for days 1 to 3, keyed diaD_M. Put order inside one editor does not
        // matter, because the editor applies all puts together at commit.
        mEditor.putInt("dia1_1", dia1_1);
        mEditor.putInt("dia2_1", dia2_1);
        mEditor.putInt("dia3_1", dia3_1);
        mEditor.putInt("dia1_2", dia1_2);
        mEditor.putInt("dia2_2", dia2_2);
        mEditor.putInt("dia3_2", dia3_2);
        mEditor.putInt("dia1_3", dia1_3);
        mEditor.putInt("dia2_3", dia2_3);
        mEditor.putInt("dia3_3", dia3_3);

        // Slots 4 to 7 for days 1 to 3. After this block, all 21 int keys for the first three days
        // are queued.
        mEditor.putInt("dia1_4", dia1_4);
        mEditor.putInt("dia2_4", dia2_4);
        mEditor.putInt("dia3_4", dia3_4);
        mEditor.putInt("dia1_5", dia1_5);
        mEditor.putInt("dia2_5", dia2_5);
        mEditor.putInt("dia3_5", dia3_5);
        mEditor.putInt("dia1_6", dia1_6);
        mEditor.putInt("dia2_6", dia2_6);
        mEditor.putInt("dia3_6", dia3_6);
        mEditor.putInt("dia1_7", dia1_7);
        mEditor.putInt("dia2_7", dia2_7);
        mEditor.putInt("dia3_7", dia3_7);

        // Slots 1 to 7 for days 4 to 6, another 21 int keys.
        mEditor.putInt("dia4_1", dia4_1);
        mEditor.putInt("dia5_1", dia5_1);
        mEditor.putInt("dia6_1", dia6_1);
        mEditor.putInt("dia4_2", dia4_2);
        mEditor.putInt("dia5_2", dia5_2);
        mEditor.putInt("dia6_2", dia6_2);
        mEditor.putInt("dia4_3", dia4_3);
        mEditor.putInt("dia5_3", dia5_3);
        mEditor.putInt("dia6_3", dia6_3);
        mEditor.putInt("dia4_4", dia4_4);
        mEditor.putInt("dia5_4", dia5_4);
        mEditor.putInt("dia6_4", dia6_4);
        mEditor.putInt("dia4_5", dia4_5);
        mEditor.putInt("dia5_5", dia5_5);
        mEditor.putInt("dia6_5", dia6_5);
        mEditor.putInt("dia4_6", dia4_6);
        mEditor.putInt("dia5_6", dia5_6);
        mEditor.putInt("dia6_6", dia6_6);
        mEditor.putInt("dia4_7", dia4_7);
        mEditor.putInt("dia5_7", dia5_7);
        mEditor.putInt("dia6_7", dia6_7);

        // Day 7's int slots are interleaved with the seven day labels. The interleaving is
        // harmless because each put uses a distinct key, for example dia7_1 as an int and dia1 as
        // a String.
        mEditor.putInt("dia7_1", dia7_1);
        mEditor.putString("dia1", ndia1);
        mEditor.putInt("dia7_2", dia7_2);
        mEditor.putString("dia2", ndia2);
        mEditor.putInt("dia7_3", dia7_3);
        mEditor.putString("dia3", ndia3);
        mEditor.putInt("dia7_4", dia7_4);
        mEditor.putString("dia4", ndia4);
        mEditor.putInt("dia7_5", dia7_5);
        mEditor.putString("dia5", ndia5);
        mEditor.putInt("dia7_6", dia7_6);
        mEditor.putString("dia6", ndia6);
        mEditor.putInt("dia7_7", dia7_7);
        mEditor.putString("dia7", ndia7);

        // String meal values for days 1 to 3, keyed CdiaD_M, mirroring the int keys above one for
        // one.
        mEditor.putString("Cdia1_1", dieta1_dia1_comida1);
        mEditor.putString("Cdia2_1", dieta1_dia2_comida1);
        mEditor.putString("Cdia3_1", dieta1_dia3_comida1);
        mEditor.putString("Cdia1_2", dieta1_dia1_comida2);
        mEditor.putString("Cdia2_2", dieta1_dia2_comida2);
        mEditor.putString("Cdia3_2", dieta1_dia3_comida2);
        mEditor.putString("Cdia1_3", dieta1_dia1_comida3);
        mEditor.putString("Cdia2_3", dieta1_dia2_comida3);
        mEditor.putString("Cdia3_3", dieta1_dia3_comida3);

        // Slots 4 to 7 of days 1 to 3 as Strings, matching the int block at the same slots.
        mEditor.putString("Cdia1_4", dieta1_dia1_comida4);
        mEditor.putString("Cdia2_4", dieta1_dia2_comida4);
        mEditor.putString("Cdia3_4", dieta1_dia3_comida4);
        mEditor.putString("Cdia1_5", dieta1_dia1_comida5);
        mEditor.putString("Cdia2_5", dieta1_dia2_comida5);
        mEditor.putString("Cdia3_5", dieta1_dia3_comida5);
        mEditor.putString("Cdia1_6", dieta1_dia1_comida6);
        mEditor.putString("Cdia2_6", dieta1_dia2_comida6);
        mEditor.putString("Cdia3_6", dieta1_dia3_comida6);
        mEditor.putString("Cdia1_7", cdia1_7);
        mEditor.putString("Cdia2_7", cdia2_7);
        mEditor.putString("Cdia3_7", cdia3_7);

        // Slots 1 to 6 for days 4 to 6 as Strings.
        mEditor.putString("Cdia4_1", cdia4_1);
        mEditor.putString("Cdia5_1", cdia5_1);
        mEditor.putString("Cdia6_1", cdia6_1);
        mEditor.putString("Cdia4_2", cdia4_2);
        mEditor.putString("Cdia5_2", cdia5_2);
        mEditor.putString("Cdia6_2", cdia6_2);
        mEditor.putString("Cdia4_3", cdia4_3);
        mEditor.putString("Cdia5_3", cdia5_3);
        mEditor.putString("Cdia6_3", cdia6_3);
        mEditor.putString("Cdia4_4", cdia4_4);
        mEditor.putString("Cdia5_4", cdia5_4);
        mEditor.putString("Cdia6_4", cdia6_4);
        mEditor.putString("Cdia4_5", cdia4_5);
        mEditor.putString("Cdia5_5", cdia5_5);
        mEditor.putString("Cdia6_5", cdia6_5);
        mEditor.putString("Cdia4_6", cdia4_6);
        mEditor.putString("Cdia5_6", cdia5_6);
        mEditor.putString("Cdia6_6", cdia6_6);

        // Slot 7 for days 4 to 6, then all seven slots of day 7. This completes 49 String meal
        // keys.
        mEditor.putString("Cdia4_7", cdia4_7);
        mEditor.putString("Cdia5_7", cdia5_7);
        mEditor.putString("Cdia6_7", cdia6_7);
        mEditor.putString("Cdia7_1", dieta1_dia7_comida1);
        mEditor.putString("Cdia7_2", dieta1_dia7_comida2);
        mEditor.putString("Cdia7_3", dieta1_dia7_comida3);
        mEditor.putString("Cdia7_4", dieta1_dia7_comida4);
        mEditor.putString("Cdia7_5", dieta1_dia7_comida5);
        mEditor.putString("Cdia7_6", dieta1_dia7_comida6);
        mEditor.putString("Cdia7_7", dieta1_dia7_comida7);

        // commit writes the whole batch synchronously on the calling thread before returning,
        // unlike apply, which finishes the disk write in the background. The batch holds 109
        // entries: 4 summary values, 49 ints, 7 day labels and 49 meal Strings. Because commit
        // returns only after the write, the file holds the full new plan by the time the next line
        // starts an activity.
        mEditor.commit();

        // Explicit intent to DetailDietasActivity with no extras. The selected plan travels only
        // through the spWords preferences written above.
        Intent intent = new Intent(getContext(), DetailDietasActivity.class);
        // Runs after commit, so the stored values already describe the tapped plan when the new
        // activity is launched.
        startActivity(intent);

    }

    /**
     * Builds the fourteen Word entries in display order and appends each one to wordsList. Each
     * constructor call passes, in this order: an image id, a title string id, two text values and
     * 49 string resource ids, ordered day 1 meals 1 to 7 through day 7 meals 1 to 7. These are
     * followed by seven per-day strings and 49 per-day, per-meal strings. The call order sets the
     * row positions: 0 to 3 are 1400 to 2000 kcal, 4 and 5 are the two ketogenic plans, and 6 to
     * 13 are 2200 to 4000 kcal.
     */
    private void prepareWordsList() {
        // Position 0, the 1400 kcal plan built from Dieta1 resources. The trailing Strings follow
        // the pattern DietaNDiaD and DietaNDiaDCM, so each plan, day and meal gets its own
        // distinct text.
        Word word = new Word(R.drawable.ic_tool_1, R.string.Dieta1, "1400 kcal", "7 Days",
                R.string.Dieta1_dia1_c1, R.string.Dieta1_dia1_c2, R.string.Dieta1_dia1_c3,
                R.string.Dieta1_dia1_c4, R.string.Dieta1_dia1_c5, R.string.Dieta1_dia1_c6,
                R.string.Dieta1_dia1_c7,
                R.string.Dieta1_dia2_c1, R.string.Dieta1_dia2_c2, R.string.Dieta1_dia2_c3,
                R.string.Dieta1_dia2_c4, R.string.Dieta1_dia2_c5, R.string.Dieta1_dia2_c6,
                R.string.Dieta1_dia2_c7,
                R.string.Dieta1_dia3_c1, R.string.Dieta1_dia3_c2, R.string.Dieta1_dia3_c3,
                R.string.Dieta1_dia3_c4, R.string.Dieta1_dia3_c5, R.string.Dieta1_dia3_c6,
                R.string.Dieta1_dia3_c7,
                R.string.Dieta1_dia4_c1, R.string.Dieta1_dia4_c2, R.string.Dieta1_dia4_c3,
                R.string.Dieta1_dia4_c4, R.string.Dieta1_dia4_c5, R.string.Dieta1_dia4_c6,
                R.string.Dieta1_dia4_c7,
                R.string.Dieta1_dia5_c1, R.string.Dieta1_dia5_c2, R.string.Dieta1_dia5_c3,
                R.string.Dieta1_dia5_c4, R.string.Dieta1_dia5_c5, R.string.Dieta1_dia5_c6,
                R.string.Dieta1_dia5_c7,
                R.string.Dieta1_dia6_c1, R.string.Dieta1_dia6_c2, R.string.Dieta1_dia6_c3,
                R.string.Dieta1_dia6_c4, R.string.Dieta1_dia6_c5, R.string.Dieta1_dia6_c6,
                R.string.Dieta1_dia6_c7,
                R.string.Dieta1_dia7_c1, R.string.Dieta1_dia7_c2, R.string.Dieta1_dia7_c3,
                R.string.Dieta1_dia7_c4, R.string.Dieta1_dia7_c5, R.string.Dieta1_dia7_c6,
                R.string.Dieta1_dia7_c7,
                "Dieta1Dia1", "Dieta1Dia2", "Dieta1Dia3", "Dieta1Dia4", "Dieta1Dia5", "Dieta1Dia6", "Dieta1Dia7",
                "Dieta1Dia1C1", "Dieta1Dia1C2", "Dieta1Dia1C3", "Dieta1Dia1C4", "Dieta1Dia1C5", "Dieta1Dia1C6", "Dieta1Dia1C7",
                "Dieta1Dia2C1", "Dieta1Dia2C2", "Dieta1Dia2C3", "Dieta1Dia2C4", "Dieta1Dia2C5", "Dieta1Dia2C6", "Dieta1Dia2C7",
                "Dieta1Dia3C1", "Dieta1Dia3C2", "Dieta1Dia3C3", "Dieta1Dia3C4", "Dieta1Dia3C5", "Dieta1Dia3C6", "Dieta1Dia3C7",
                "Dieta1Dia4C1", "Dieta1Dia4C2", "Dieta1Dia4C3", "Dieta1Dia4C4", "Dieta1Dia4C5", "Dieta1Dia4C6", "Dieta1Dia4C7",
                "Dieta1Dia5C1", "Dieta1Dia5C2", "Dieta1Dia5C3", "Dieta1Dia5C4", "Dieta1Dia5C5", "Dieta1Dia5C6", "Dieta1Dia5C7",
                "Dieta1Dia6C1", "Dieta1Dia6C2", "Dieta1Dia6C3", "Dieta1Dia6C4", "Dieta1Dia6C5", "Dieta1Dia6C6", "Dieta1Dia6C7",
                "Dieta1Dia7C1", "Dieta1Dia7C2", "Dieta1Dia7C3", "Dieta1Dia7C4", "Dieta1Dia7C5", "Dieta1Dia7C6", "Dieta1Dia7C7");


        // Appends the first entry, so it sits at index 0 in wordsList and at row 0 in the adapter.
        wordsList.add(word);

        // Position 1, the 1600 kcal plan. It has the same argument layout as position 0, but every
        // id and String uses the Dieta2 prefix.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta2, "1600 kcal", "7 Days",
                R.string.Dieta2_dia1_c1, R.string.Dieta2_dia1_c2, R.string.Dieta2_dia1_c3,
                R.string.Dieta2_dia1_c4, R.string.Dieta2_dia1_c5, R.string.Dieta2_dia1_c6,
                R.string.Dieta2_dia1_c7,
                R.string.Dieta2_dia2_c1, R.string.Dieta2_dia2_c2, R.string.Dieta2_dia2_c3,
                R.string.Dieta2_dia2_c4, R.string.Dieta2_dia2_c5, R.string.Dieta2_dia2_c6,
                R.string.Dieta2_dia2_c7,
                R.string.Dieta2_dia3_c1, R.string.Dieta2_dia3_c2, R.string.Dieta2_dia3_c3,
                R.string.Dieta2_dia3_c4, R.string.Dieta2_dia3_c5, R.string.Dieta2_dia3_c6,
                R.string.Dieta2_dia3_c7,
                R.string.Dieta2_dia4_c1, R.string.Dieta2_dia4_c2, R.string.Dieta2_dia4_c3,
                R.string.Dieta2_dia4_c4, R.string.Dieta2_dia4_c5, R.string.Dieta2_dia4_c6,
                R.string.Dieta2_dia4_c7,
                R.string.Dieta2_dia5_c1, R.string.Dieta2_dia5_c2, R.string.Dieta2_dia5_c3,
                R.string.Dieta2_dia5_c4, R.string.Dieta2_dia5_c5, R.string.Dieta2_dia5_c6,
                R.string.Dieta2_dia5_c7,
                R.string.Dieta2_dia6_c1, R.string.Dieta2_dia6_c2, R.string.Dieta2_dia6_c3,
                R.string.Dieta2_dia6_c4, R.string.Dieta2_dia6_c5, R.string.Dieta2_dia6_c6,
                R.string.Dieta2_dia6_c7,
                R.string.Dieta2_dia7_c1, R.string.Dieta2_dia7_c2, R.string.Dieta2_dia7_c3,
                R.string.Dieta2_dia7_c4, R.string.Dieta2_dia7_c5, R.string.Dieta2_dia7_c6,
                R.string.Dieta2_dia7_c7,
                "Dieta2Dia1", "Dieta2Dia2", "Dieta2Dia3", "Dieta2Dia4", "Dieta2Dia5", "Dieta2Dia6", "Dieta2Dia7",
                "Dieta2Dia1C1", "Dieta2Dia1C2", "Dieta2Dia1C3", "Dieta2Dia1C4", "Dieta2Dia1C5", "Dieta2Dia1C6", "Dieta2Dia1C7",
                "Dieta2Dia2C1", "Dieta2Dia2C2", "Dieta2Dia2C3", "Dieta2Dia2C4", "Dieta2Dia2C5", "Dieta2Dia2C6", "Dieta2Dia2C7",
                "Dieta2Dia3C1", "Dieta2Dia3C2", "Dieta2Dia3C3", "Dieta2Dia3C4", "Dieta2Dia3C5", "Dieta2Dia3C6", "Dieta2Dia3C7",
                "Dieta2Dia4C1", "Dieta2Dia4C2", "Dieta2Dia4C3", "Dieta2Dia4C4", "Dieta2Dia4C5", "Dieta2Dia4C6", "Dieta2Dia4C7",
                "Dieta2Dia5C1", "Dieta2Dia5C2", "Dieta2Dia5C3", "Dieta2Dia5C4", "Dieta2Dia5C5", "Dieta2Dia5C6", "Dieta2Dia5C7",
                "Dieta2Dia6C1", "Dieta2Dia6C2", "Dieta2Dia6C3", "Dieta2Dia6C4", "Dieta2Dia6C5", "Dieta2Dia6C6", "Dieta2Dia6C7",
                "Dieta2Dia7C1", "Dieta2Dia7C2", "Dieta2Dia7C3", "Dieta2Dia7C4", "Dieta2Dia7C5", "Dieta2Dia7C6", "Dieta2Dia7C7");

        // Appended at index 1.
        wordsList.add(word);

        // Position 2, the 1800 kcal plan, with Dieta3 resources and Dieta3 strings in the same
        // 113-argument layout.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta3, "1800 kcal", "7 Days",
                R.string.Dieta3_dia1_c1, R.string.Dieta3_dia1_c2, R.string.Dieta3_dia1_c3,
                R.string.Dieta3_dia1_c4, R.string.Dieta3_dia1_c5, R.string.Dieta3_dia1_c6,
                R.string.Dieta3_dia1_c7,
                R.string.Dieta3_dia2_c1, R.string.Dieta3_dia2_c2, R.string.Dieta3_dia2_c3,
                R.string.Dieta3_dia2_c4, R.string.Dieta3_dia2_c5, R.string.Dieta3_dia2_c6,
                R.string.Dieta3_dia2_c7,
                R.string.Dieta3_dia3_c1, R.string.Dieta3_dia3_c2, R.string.Dieta3_dia3_c3,
                R.string.Dieta3_dia3_c4, R.string.Dieta3_dia3_c5, R.string.Dieta3_dia3_c6,
                R.string.Dieta3_dia3_c7,
                R.string.Dieta3_dia4_c1, R.string.Dieta3_dia4_c2, R.string.Dieta3_dia4_c3,
                R.string.Dieta3_dia4_c4, R.string.Dieta3_dia4_c5, R.string.Dieta3_dia4_c6,
                R.string.Dieta3_dia4_c7,
                R.string.Dieta3_dia5_c1, R.string.Dieta3_dia5_c2, R.string.Dieta3_dia5_c3,
                R.string.Dieta3_dia5_c4, R.string.Dieta3_dia5_c5, R.string.Dieta3_dia5_c6,
                R.string.Dieta3_dia5_c7,
                R.string.Dieta3_dia6_c1, R.string.Dieta3_dia6_c2, R.string.Dieta3_dia6_c3,
                R.string.Dieta3_dia6_c4, R.string.Dieta3_dia6_c5, R.string.Dieta3_dia6_c6,
                R.string.Dieta3_dia6_c7,
                R.string.Dieta3_dia7_c1, R.string.Dieta3_dia7_c2, R.string.Dieta3_dia7_c3,
                R.string.Dieta3_dia7_c4, R.string.Dieta3_dia7_c5, R.string.Dieta3_dia7_c6,
                R.string.Dieta3_dia7_c7,
                "Dieta3Dia1", "Dieta3Dia2", "Dieta3Dia3", "Dieta3Dia4", "Dieta3Dia5", "Dieta3Dia6", "Dieta3Dia7",
                "Dieta3Dia1C1", "Dieta3Dia1C2", "Dieta3Dia1C3", "Dieta3Dia1C4", "Dieta3Dia1C5", "Dieta3Dia1C6", "Dieta3Dia1C7",
                "Dieta3Dia2C1", "Dieta3Dia2C2", "Dieta3Dia2C3", "Dieta3Dia2C4", "Dieta3Dia2C5", "Dieta3Dia2C6", "Dieta3Dia2C7",
                "Dieta3Dia3C1", "Dieta3Dia3C2", "Dieta3Dia3C3", "Dieta3Dia3C4", "Dieta3Dia3C5", "Dieta3Dia3C6", "Dieta3Dia3C7",
                "Dieta3Dia4C1", "Dieta3Dia4C2", "Dieta3Dia4C3", "Dieta3Dia4C4", "Dieta3Dia4C5", "Dieta3Dia4C6", "Dieta3Dia4C7",
                "Dieta3Dia5C1", "Dieta3Dia5C2", "Dieta3Dia5C3", "Dieta3Dia5C4", "Dieta3Dia5C5", "Dieta3Dia5C6", "Dieta3Dia5C7",
                "Dieta3Dia6C1", "Dieta3Dia6C2", "Dieta3Dia6C3", "Dieta3Dia6C4", "Dieta3Dia6C5", "Dieta3Dia6C6", "Dieta3Dia6C7",
                "Dieta3Dia7C1", "Dieta3Dia7C2", "Dieta3Dia7C3", "Dieta3Dia7C4", "Dieta3Dia7C5", "Dieta3Dia7C6", "Dieta3Dia7C7");

        // Appended at index 2.
        wordsList.add(word);

        // Position 3, the 2000 kcal plan, with Dieta4 resources. It is the last entry before the
        // two ketogenic plans.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta4, "2000 kcal", "7 Days",
                R.string.Dieta4_dia1_c1, R.string.Dieta4_dia1_c2, R.string.Dieta4_dia1_c3,
                R.string.Dieta4_dia1_c4, R.string.Dieta4_dia1_c5, R.string.Dieta4_dia1_c6,
                R.string.Dieta4_dia1_c7,
                R.string.Dieta4_dia2_c1, R.string.Dieta4_dia2_c2, R.string.Dieta4_dia2_c3,
                R.string.Dieta4_dia2_c4, R.string.Dieta4_dia2_c5, R.string.Dieta4_dia2_c6,
                R.string.Dieta4_dia2_c7,
                R.string.Dieta4_dia3_c1, R.string.Dieta4_dia3_c2, R.string.Dieta4_dia3_c3,
                R.string.Dieta4_dia3_c4, R.string.Dieta4_dia3_c5, R.string.Dieta4_dia3_c6,
                R.string.Dieta4_dia3_c7,
                R.string.Dieta4_dia4_c1, R.string.Dieta4_dia4_c2, R.string.Dieta4_dia4_c3,
                R.string.Dieta4_dia4_c4, R.string.Dieta4_dia4_c5, R.string.Dieta4_dia4_c6,
                R.string.Dieta4_dia4_c7,
                R.string.Dieta4_dia5_c1, R.string.Dieta4_dia5_c2, R.string.Dieta4_dia5_c3,
                R.string.Dieta4_dia5_c4, R.string.Dieta4_dia5_c5, R.string.Dieta4_dia5_c6,
                R.string.Dieta4_dia5_c7,
                R.string.Dieta4_dia6_c1, R.string.Dieta4_dia6_c2, R.string.Dieta4_dia6_c3,
                R.string.Dieta4_dia6_c4, R.string.Dieta4_dia6_c5, R.string.Dieta4_dia6_c6,
                R.string.Dieta4_dia6_c7,
                R.string.Dieta4_dia7_c1, R.string.Dieta4_dia7_c2, R.string.Dieta4_dia7_c3,
                R.string.Dieta4_dia7_c4, R.string.Dieta4_dia7_c5, R.string.Dieta4_dia7_c6,
                R.string.Dieta4_dia7_c7,
                "Dieta4Dia1", "Dieta4Dia2", "Dieta4Dia3", "Dieta4Dia4", "Dieta4Dia5", "Dieta4Dia6", "Dieta4Dia7",
                "Dieta4Dia1C1", "Dieta4Dia1C2", "Dieta4Dia1C3", "Dieta4Dia1C4", "Dieta4Dia1C5", "Dieta4Dia1C6", "Dieta4Dia1C7",
                "Dieta4Dia2C1", "Dieta4Dia2C2", "Dieta4Dia2C3", "Dieta4Dia2C4", "Dieta4Dia2C5", "Dieta4Dia2C6", "Dieta4Dia2C7",
                "Dieta4Dia3C1", "Dieta4Dia3C2", "Dieta4Dia3C3", "Dieta4Dia3C4", "Dieta4Dia3C5", "Dieta4Dia3C6", "Dieta4Dia3C7",
                "Dieta4Dia4C1", "Dieta4Dia4C2", "Dieta4Dia4C3", "Dieta4Dia4C4", "Dieta4Dia4C5", "Dieta4Dia4C6", "Dieta4Dia4C7",
                "Dieta4Dia5C1", "Dieta4Dia5C2", "Dieta4Dia5C3", "Dieta4Dia5C4", "Dieta4Dia5C5", "Dieta4Dia5C6", "Dieta4Dia5C7",
                "Dieta4Dia6C1", "Dieta4Dia6C2", "Dieta4Dia6C3", "Dieta4Dia6C4", "Dieta4Dia6C5", "Dieta4Dia6C6", "Dieta4Dia6C7",
                "Dieta4Dia7C1", "Dieta4Dia7C2", "Dieta4Dia7C3", "Dieta4Dia7C4", "Dieta4Dia7C5", "Dieta4Dia7C6", "Dieta4Dia7C7");

        // Appended at index 3.
        wordsList.add(word);

        // Position 4, the first ketogenic plan, built from Dieta13 resources with three meal ids
        // per day. Slots 4 to 7 of every day all receive R.string.espacio, so 28 of its 49 meal
        // ids are that one resource. Its third argument is "Ketogenic" rather than a kcal figure.
        word = new Word(R.drawable.ic_tool_1, R.string.cetogenica, "Ketogenic", "7 Days",
                R.string.Dieta13_dia1_c1, R.string.Dieta13_dia1_c2, R.string.Dieta13_dia1_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta13_dia2_c1, R.string.Dieta13_dia2_c2, R.string.Dieta13_dia2_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta13_dia3_c1, R.string.Dieta13_dia3_c2, R.string.Dieta13_dia3_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta13_dia4_c1, R.string.Dieta13_dia4_c2, R.string.Dieta13_dia4_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta13_dia5_c1, R.string.Dieta13_dia5_c2, R.string.Dieta13_dia5_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta13_dia6_c1, R.string.Dieta13_dia6_c2, R.string.Dieta13_dia6_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta13_dia7_c1, R.string.Dieta13_dia7_c2, R.string.Dieta13_dia7_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                "Dieta13Dia1", "Dieta13Dia2", "Dieta13Dia3", "Dieta13Dia4", "Dieta13Dia5", "Dieta13Dia6", "Dieta13Dia7",
                "Dieta13Dia1C1", "Dieta13Dia1C2", "Dieta13Dia1C3", "Dieta13Dia1C4", "Dieta13Dia1C5", "Dieta13Dia1C6", "Dieta13Dia1C7",
                "Dieta13Dia2C1", "Dieta13Dia2C2", "Dieta13Dia2C3", "Dieta13Dia2C4", "Dieta13Dia2C5", "Dieta13Dia2C6", "Dieta13Dia2C7",
                "Dieta13Dia3C1", "Dieta13Dia3C2", "Dieta13Dia3C3", "Dieta13Dia3C4", "Dieta13Dia3C5", "Dieta13Dia3C6", "Dieta13Dia3C7",
                "Dieta13Dia4C1", "Dieta13Dia4C2", "Dieta13Dia4C3", "Dieta13Dia4C4", "Dieta13Dia4C5", "Dieta13Dia4C6", "Dieta13Dia4C7",
                "Dieta13Dia5C1", "Dieta13Dia5C2", "Dieta13Dia5C3", "Dieta13Dia5C4", "Dieta13Dia5C5", "Dieta13Dia5C6", "Dieta13Dia5C7",
                "Dieta13Dia6C1", "Dieta13Dia6C2", "Dieta13Dia6C3", "Dieta13Dia6C4", "Dieta13Dia6C5", "Dieta13Dia6C6", "Dieta13Dia6C7",
                "Dieta13Dia7C1", "Dieta13Dia7C2", "Dieta13Dia7C3", "Dieta13Dia7C4", "Dieta13Dia7C5", "Dieta13Dia7C6", "Dieta13Dia7C7");

        // Appended at index 4.
        wordsList.add(word);

        // Position 5, the second ketogenic plan. It shares the title id R.string.cetogenica and
        // both text values with position 4. The two are told apart only by the Dieta14 meal
        // resources and Dieta14 strings.
        word = new Word(R.drawable.ic_tool_1, R.string.cetogenica, "Ketogenic", "7 Days",
                R.string.Dieta14_dia1_c1, R.string.Dieta14_dia1_c2, R.string.Dieta14_dia1_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta14_dia2_c1, R.string.Dieta14_dia2_c2, R.string.Dieta14_dia2_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta14_dia3_c1, R.string.Dieta14_dia3_c2, R.string.Dieta14_dia3_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta14_dia4_c1, R.string.Dieta14_dia4_c2, R.string.Dieta14_dia4_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta14_dia5_c1, R.string.Dieta14_dia5_c2, R.string.Dieta14_dia5_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta14_dia6_c1, R.string.Dieta14_dia6_c2, R.string.Dieta14_dia6_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                R.string.Dieta14_dia7_c1, R.string.Dieta14_dia7_c2, R.string.Dieta14_dia7_c3,
                R.string.espacio, R.string.espacio, R.string.espacio,
                R.string.espacio,
                "Dieta14Dia1", "Dieta14Dia2", "Dieta14Dia3", "Dieta14Dia4", "Dieta14Dia5", "Dieta14Dia6", "Dieta14Dia7",
                "Dieta14Dia1C1", "Dieta14Dia1C2", "Dieta14Dia1C3", "Dieta14Dia1C4", "Dieta14Dia1C5", "Dieta14Dia1C6", "Dieta14Dia1C7",
                "Dieta14Dia2C1", "Dieta14Dia2C2", "Dieta14Dia2C3", "Dieta14Dia2C4", "Dieta14Dia2C5", "Dieta14Dia2C6", "Dieta14Dia2C7",
                "Dieta14Dia3C1", "Dieta14Dia3C2", "Dieta14Dia3C3", "Dieta14Dia3C4", "Dieta14Dia3C5", "Dieta14Dia3C6", "Dieta14Dia3C7",
                "Dieta14Dia4C1", "Dieta14Dia4C2", "Dieta14Dia4C3", "Dieta14Dia4C4", "Dieta14Dia4C5", "Dieta14Dia4C6", "Dieta14Dia4C7",
                "Dieta14Dia5C1", "Dieta14Dia5C2", "Dieta14Dia5C3", "Dieta14Dia5C4", "Dieta14Dia5C5", "Dieta14Dia5C6", "Dieta14Dia5C7",
                "Dieta14Dia6C1", "Dieta14Dia6C2", "Dieta14Dia6C3", "Dieta14Dia6C4", "Dieta14Dia6C5", "Dieta14Dia6C6", "Dieta14Dia6C7",
                "Dieta14Dia7C1", "Dieta14Dia7C2", "Dieta14Dia7C3", "Dieta14Dia7C4", "Dieta14Dia7C5", "Dieta14Dia7C6", "Dieta14Dia7C7");
        // Appended at index 5.
        wordsList.add(word);

        // Position 6, the 2200 kcal plan. Resource numbering picks up at Dieta5 after the two
        // ketogenic entries. From here on, DietaN sits at position N + 1, for example Dieta5 at 6
        // and Dieta12 at 13, while Dieta1 to Dieta4 sit at N - 1.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta5, "2200 kcal", "7 Days",
                R.string.Dieta5_dia1_c1, R.string.Dieta5_dia1_c2, R.string.Dieta5_dia1_c3,
                R.string.Dieta5_dia1_c4, R.string.Dieta5_dia1_c5, R.string.Dieta5_dia1_c6,
                R.string.Dieta5_dia1_c7,
                R.string.Dieta5_dia2_c1, R.string.Dieta5_dia2_c2, R.string.Dieta5_dia2_c3,
                R.string.Dieta5_dia2_c4, R.string.Dieta5_dia2_c5, R.string.Dieta5_dia2_c6,
                R.string.Dieta5_dia2_c7,
                R.string.Dieta5_dia3_c1, R.string.Dieta5_dia3_c2, R.string.Dieta5_dia3_c3,
                R.string.Dieta5_dia3_c4, R.string.Dieta5_dia3_c5, R.string.Dieta5_dia3_c6,
                R.string.Dieta5_dia3_c7,
                R.string.Dieta5_dia4_c1, R.string.Dieta5_dia4_c2, R.string.Dieta5_dia4_c3,
                R.string.Dieta5_dia4_c4, R.string.Dieta5_dia4_c5, R.string.Dieta5_dia4_c6,
                R.string.Dieta5_dia4_c7,
                R.string.Dieta5_dia5_c1, R.string.Dieta5_dia5_c2, R.string.Dieta5_dia5_c3,
                R.string.Dieta5_dia5_c4, R.string.Dieta5_dia5_c5, R.string.Dieta5_dia5_c6,
                R.string.Dieta5_dia5_c7,
                R.string.Dieta5_dia6_c1, R.string.Dieta5_dia6_c2, R.string.Dieta5_dia6_c3,
                R.string.Dieta5_dia6_c4, R.string.Dieta5_dia6_c5, R.string.Dieta5_dia6_c6,
                R.string.Dieta5_dia6_c7,
                R.string.Dieta5_dia7_c1, R.string.Dieta5_dia7_c2, R.string.Dieta5_dia7_c3,
                R.string.Dieta5_dia7_c4, R.string.Dieta5_dia7_c5, R.string.Dieta5_dia7_c6,
                R.string.Dieta5_dia7_c7,
                "Dieta5Dia1", "Dieta5Dia2", "Dieta5Dia3", "Dieta5Dia4", "Dieta5Dia5", "Dieta5Dia6", "Dieta5Dia7",
                "Dieta5Dia1C1", "Dieta5Dia1C2", "Dieta5Dia1C3", "Dieta5Dia1C4", "Dieta5Dia1C5", "Dieta5Dia1C6", "Dieta5Dia1C7",
                "Dieta5Dia2C1", "Dieta5Dia2C2", "Dieta5Dia2C3", "Dieta5Dia2C4", "Dieta5Dia2C5", "Dieta5Dia2C6", "Dieta5Dia2C7",
                "Dieta5Dia3C1", "Dieta5Dia3C2", "Dieta5Dia3C3", "Dieta5Dia3C4", "Dieta5Dia3C5", "Dieta5Dia3C6", "Dieta5Dia3C7",
                "Dieta5Dia4C1", "Dieta5Dia4C2", "Dieta5Dia4C3", "Dieta5Dia4C4", "Dieta5Dia4C5", "Dieta5Dia4C6", "Dieta5Dia4C7",
                "Dieta5Dia5C1", "Dieta5Dia5C2", "Dieta5Dia5C3", "Dieta5Dia5C4", "Dieta5Dia5C5", "Dieta5Dia5C6", "Dieta5Dia5C7",
                "Dieta5Dia6C1", "Dieta5Dia6C2", "Dieta5Dia6C3", "Dieta5Dia6C4", "Dieta5Dia6C5", "Dieta5Dia6C6", "Dieta5Dia6C7",
                "Dieta5Dia7C1", "Dieta5Dia7C2", "Dieta5Dia7C3", "Dieta5Dia7C4", "Dieta5Dia7C5", "Dieta5Dia7C6", "Dieta5Dia7C7");
        // Appended at index 6.
        wordsList.add(word);

        // Position 7, the 2400 kcal plan, with Dieta6 resources.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta6, "2400 kcal", "7 Days",
                R.string.Dieta6_dia1_c1, R.string.Dieta6_dia1_c2, R.string.Dieta6_dia1_c3,
                R.string.Dieta6_dia1_c4, R.string.Dieta6_dia1_c5, R.string.Dieta6_dia1_c6,
                R.string.Dieta6_dia1_c7,
                R.string.Dieta6_dia2_c1, R.string.Dieta6_dia2_c2, R.string.Dieta6_dia2_c3,
                R.string.Dieta6_dia2_c4, R.string.Dieta6_dia2_c5, R.string.Dieta6_dia2_c6,
                R.string.Dieta6_dia2_c7,
                R.string.Dieta6_dia3_c1, R.string.Dieta6_dia3_c2, R.string.Dieta6_dia3_c3,
                R.string.Dieta6_dia3_c4, R.string.Dieta6_dia3_c5, R.string.Dieta6_dia3_c6,
                R.string.Dieta6_dia3_c7,
                R.string.Dieta6_dia4_c1, R.string.Dieta6_dia4_c2, R.string.Dieta6_dia4_c3,
                R.string.Dieta6_dia4_c4, R.string.Dieta6_dia4_c5, R.string.Dieta6_dia4_c6,
                R.string.Dieta6_dia4_c7,
                R.string.Dieta6_dia5_c1, R.string.Dieta6_dia5_c2, R.string.Dieta6_dia5_c3,
                R.string.Dieta6_dia5_c4, R.string.Dieta6_dia5_c5, R.string.Dieta6_dia5_c6,
                R.string.Dieta6_dia5_c7,
                R.string.Dieta6_dia6_c1, R.string.Dieta6_dia6_c2, R.string.Dieta6_dia6_c3,
                R.string.Dieta6_dia6_c4, R.string.Dieta6_dia6_c5, R.string.Dieta6_dia6_c6,
                R.string.Dieta6_dia6_c7,
                R.string.Dieta6_dia7_c1, R.string.Dieta6_dia7_c2, R.string.Dieta6_dia7_c3,
                R.string.Dieta6_dia7_c4, R.string.Dieta6_dia7_c5, R.string.Dieta6_dia7_c6,
                R.string.Dieta6_dia7_c7,
                "Dieta6Dia1", "Dieta6Dia2", "Dieta6Dia3", "Dieta6Dia4", "Dieta6Dia5", "Dieta6Dia6", "Dieta6Dia7",
                "Dieta6Dia1C1", "Dieta6Dia1C2", "Dieta6Dia1C3", "Dieta6Dia1C4", "Dieta6Dia1C5", "Dieta6Dia1C6", "Dieta6Dia1C7",
                "Dieta6Dia2C1", "Dieta6Dia2C2", "Dieta6Dia2C3", "Dieta6Dia2C4", "Dieta6Dia2C5", "Dieta6Dia2C6", "Dieta6Dia2C7",
                "Dieta6Dia3C1", "Dieta6Dia3C2", "Dieta6Dia3C3", "Dieta6Dia3C4", "Dieta6Dia3C5", "Dieta6Dia3C6", "Dieta6Dia3C7",
                "Dieta6Dia4C1", "Dieta6Dia4C2", "Dieta6Dia4C3", "Dieta6Dia4C4", "Dieta6Dia4C5", "Dieta6Dia4C6", "Dieta6Dia4C7",
                "Dieta6Dia5C1", "Dieta6Dia5C2", "Dieta6Dia5C3", "Dieta6Dia5C4", "Dieta6Dia5C5", "Dieta6Dia5C6", "Dieta6Dia5C7",
                "Dieta6Dia6C1", "Dieta6Dia6C2", "Dieta6Dia6C3", "Dieta6Dia6C4", "Dieta6Dia6C5", "Dieta6Dia6C6", "Dieta6Dia6C7",
                "Dieta6Dia7C1", "Dieta6Dia7C2", "Dieta6Dia7C3", "Dieta6Dia7C4", "Dieta6Dia7C5", "Dieta6Dia7C6", "Dieta6Dia7C7");
        // Appended at index 7.
        wordsList.add(word);

        // Position 8, the 2500 kcal plan, with Dieta7 resources.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta7, "2500 kcal", "7 Days",
                R.string.Dieta7_dia1_c1, R.string.Dieta7_dia1_c2, R.string.Dieta7_dia1_c3,
                R.string.Dieta7_dia1_c4, R.string.Dieta7_dia1_c5, R.string.Dieta7_dia1_c6,
                R.string.Dieta7_dia1_c7,
                R.string.Dieta7_dia2_c1, R.string.Dieta7_dia2_c2, R.string.Dieta7_dia2_c3,
                R.string.Dieta7_dia2_c4, R.string.Dieta7_dia2_c5, R.string.Dieta7_dia2_c6,
                R.string.Dieta7_dia2_c7,
                R.string.Dieta7_dia3_c1, R.string.Dieta7_dia3_c2, R.string.Dieta7_dia3_c3,
                R.string.Dieta7_dia3_c4, R.string.Dieta7_dia3_c5, R.string.Dieta7_dia3_c6,
                R.string.Dieta7_dia3_c7,
                R.string.Dieta7_dia4_c1, R.string.Dieta7_dia4_c2, R.string.Dieta7_dia4_c3,
                R.string.Dieta7_dia4_c4, R.string.Dieta7_dia4_c5, R.string.Dieta7_dia4_c6,
                R.string.Dieta7_dia4_c7,
                R.string.Dieta7_dia5_c1, R.string.Dieta7_dia5_c2, R.string.Dieta7_dia5_c3,
                R.string.Dieta7_dia5_c4, R.string.Dieta7_dia5_c5, R.string.Dieta7_dia5_c6,
                R.string.Dieta7_dia5_c7,
                R.string.Dieta7_dia6_c1, R.string.Dieta7_dia6_c2, R.string.Dieta7_dia6_c3,
                R.string.Dieta7_dia6_c4, R.string.Dieta7_dia6_c5, R.string.Dieta7_dia6_c6,
                R.string.Dieta7_dia6_c7,
                R.string.Dieta7_dia7_c1, R.string.Dieta7_dia7_c2, R.string.Dieta7_dia7_c3,
                R.string.Dieta7_dia7_c4, R.string.Dieta7_dia7_c5, R.string.Dieta7_dia7_c6,
                R.string.Dieta7_dia7_c7,
                "Dieta7Dia1", "Dieta7Dia2", "Dieta7Dia3", "Dieta7Dia4", "Dieta7Dia5", "Dieta7Dia6", "Dieta7Dia7",
                "Dieta7Dia1C1", "Dieta7Dia1C2", "Dieta7Dia1C3", "Dieta7Dia1C4", "Dieta7Dia1C5", "Dieta7Dia1C6", "Dieta7Dia1C7",
                "Dieta7Dia2C1", "Dieta7Dia2C2", "Dieta7Dia2C3", "Dieta7Dia2C4", "Dieta7Dia2C5", "Dieta7Dia2C6", "Dieta7Dia2C7",
                "Dieta7Dia3C1", "Dieta7Dia3C2", "Dieta7Dia3C3", "Dieta7Dia3C4", "Dieta7Dia3C5", "Dieta7Dia3C6", "Dieta7Dia3C7",
                "Dieta7Dia4C1", "Dieta7Dia4C2", "Dieta7Dia4C3", "Dieta7Dia4C4", "Dieta7Dia4C5", "Dieta7Dia4C6", "Dieta7Dia4C7",
                "Dieta7Dia5C1", "Dieta7Dia5C2", "Dieta7Dia5C3", "Dieta7Dia5C4", "Dieta7Dia5C5", "Dieta7Dia5C6", "Dieta7Dia5C7",
                "Dieta7Dia6C1", "Dieta7Dia6C2", "Dieta7Dia6C3", "Dieta7Dia6C4", "Dieta7Dia6C5", "Dieta7Dia6C6", "Dieta7Dia6C7",
                "Dieta7Dia7C1", "Dieta7Dia7C2", "Dieta7Dia7C3", "Dieta7Dia7C4", "Dieta7Dia7C5", "Dieta7Dia7C6", "Dieta7Dia7C7");
        // Appended at index 8.
        wordsList.add(word);

        // Position 9, the 2800 kcal plan, with Dieta8 resources.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta8, "2800 kcal", "7 Days",
                R.string.Dieta8_dia1_c1, R.string.Dieta8_dia1_c2, R.string.Dieta8_dia1_c3,
                R.string.Dieta8_dia1_c4, R.string.Dieta8_dia1_c5, R.string.Dieta8_dia1_c6,
                R.string.Dieta8_dia1_c7,
                R.string.Dieta8_dia2_c1, R.string.Dieta8_dia2_c2, R.string.Dieta8_dia2_c3,
                R.string.Dieta8_dia2_c4, R.string.Dieta8_dia2_c5, R.string.Dieta8_dia2_c6,
                R.string.Dieta8_dia2_c7,
                R.string.Dieta8_dia3_c1, R.string.Dieta8_dia3_c2, R.string.Dieta8_dia3_c3,
                R.string.Dieta8_dia3_c4, R.string.Dieta8_dia3_c5, R.string.Dieta8_dia3_c6,
                R.string.Dieta8_dia3_c7,
                R.string.Dieta8_dia4_c1, R.string.Dieta8_dia4_c2, R.string.Dieta8_dia4_c3,
                R.string.Dieta8_dia4_c4, R.string.Dieta8_dia4_c5, R.string.Dieta8_dia4_c6,
                R.string.Dieta8_dia4_c7,
                R.string.Dieta8_dia5_c1, R.string.Dieta8_dia5_c2, R.string.Dieta8_dia5_c3,
                R.string.Dieta8_dia5_c4, R.string.Dieta8_dia5_c5, R.string.Dieta8_dia5_c6,
                R.string.Dieta8_dia5_c7,
                R.string.Dieta8_dia6_c1, R.string.Dieta8_dia6_c2, R.string.Dieta8_dia6_c3,
                R.string.Dieta8_dia6_c4, R.string.Dieta8_dia6_c5, R.string.Dieta8_dia6_c6,
                R.string.Dieta8_dia6_c7,
                R.string.Dieta8_dia7_c1, R.string.Dieta8_dia7_c2, R.string.Dieta8_dia7_c3,
                R.string.Dieta8_dia7_c4, R.string.Dieta8_dia7_c5, R.string.Dieta8_dia7_c6,
                R.string.Dieta8_dia7_c7,
                "Dieta8Dia1", "Dieta8Dia2", "Dieta8Dia3", "Dieta8Dia4", "Dieta8Dia5", "Dieta8Dia6", "Dieta8Dia7",
                "Dieta8Dia1C1", "Dieta8Dia1C2", "Dieta8Dia1C3", "Dieta8Dia1C4", "Dieta8Dia1C5", "Dieta8Dia1C6", "Dieta8Dia1C7",
                "Dieta8Dia2C1", "Dieta8Dia2C2", "Dieta8Dia2C3", "Dieta8Dia2C4", "Dieta8Dia2C5", "Dieta8Dia2C6", "Dieta8Dia2C7",
                "Dieta8Dia3C1", "Dieta8Dia3C2", "Dieta8Dia3C3", "Dieta8Dia3C4", "Dieta8Dia3C5", "Dieta8Dia3C6", "Dieta8Dia3C7",
                "Dieta8Dia4C1", "Dieta8Dia4C2", "Dieta8Dia4C3", "Dieta8Dia4C4", "Dieta8Dia4C5", "Dieta8Dia4C6", "Dieta8Dia4C7",
                "Dieta8Dia5C1", "Dieta8Dia5C2", "Dieta8Dia5C3", "Dieta8Dia5C4", "Dieta8Dia5C5", "Dieta8Dia5C6", "Dieta8Dia5C7",
                "Dieta8Dia6C1", "Dieta8Dia6C2", "Dieta8Dia6C3", "Dieta8Dia6C4", "Dieta8Dia6C5", "Dieta8Dia6C6", "Dieta8Dia6C7",
                "Dieta8Dia7C1", "Dieta8Dia7C2", "Dieta8Dia7C3", "Dieta8Dia7C4", "Dieta8Dia7C5", "Dieta8Dia7C6", "Dieta8Dia7C7");
        // Appended at index 9.
        wordsList.add(word);

        // Position 10, the 3000 kcal plan, with Dieta9 resources.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta9, "3000 kcal", "7 Days",
                R.string.Dieta9_dia1_c1, R.string.Dieta9_dia1_c2, R.string.Dieta9_dia1_c3,
                R.string.Dieta9_dia1_c4, R.string.Dieta9_dia1_c5, R.string.Dieta9_dia1_c6,
                R.string.Dieta9_dia1_c7,
                R.string.Dieta9_dia2_c1, R.string.Dieta9_dia2_c2, R.string.Dieta9_dia2_c3,
                R.string.Dieta9_dia2_c4, R.string.Dieta9_dia2_c5, R.string.Dieta9_dia2_c6,
                R.string.Dieta9_dia2_c7,
                R.string.Dieta9_dia3_c1, R.string.Dieta9_dia3_c2, R.string.Dieta9_dia3_c3,
                R.string.Dieta9_dia3_c4, R.string.Dieta9_dia3_c5, R.string.Dieta9_dia3_c6,
                R.string.Dieta9_dia3_c7,
                R.string.Dieta9_dia4_c1, R.string.Dieta9_dia4_c2, R.string.Dieta9_dia4_c3,
                R.string.Dieta9_dia4_c4, R.string.Dieta9_dia4_c5, R.string.Dieta9_dia4_c6,
                R.string.Dieta9_dia4_c7,
                R.string.Dieta9_dia5_c1, R.string.Dieta9_dia5_c2, R.string.Dieta9_dia5_c3,
                R.string.Dieta9_dia5_c4, R.string.Dieta9_dia5_c5, R.string.Dieta9_dia5_c6,
                R.string.Dieta9_dia5_c7,
                R.string.Dieta9_dia6_c1, R.string.Dieta9_dia6_c2, R.string.Dieta9_dia6_c3,
                R.string.Dieta9_dia6_c4, R.string.Dieta9_dia6_c5, R.string.Dieta9_dia6_c6,
                R.string.Dieta9_dia6_c7,
                R.string.Dieta9_dia7_c1, R.string.Dieta9_dia7_c2, R.string.Dieta9_dia7_c3,
                R.string.Dieta9_dia7_c4, R.string.Dieta9_dia7_c5, R.string.Dieta9_dia7_c6,
                R.string.Dieta9_dia7_c7,
                "Dieta9Dia1", "Dieta9Dia2", "Dieta9Dia3", "Dieta9Dia4", "Dieta9Dia5", "Dieta9Dia6", "Dieta9Dia7",
                "Dieta9Dia1C1", "Dieta9Dia1C2", "Dieta9Dia1C3", "Dieta9Dia1C4", "Dieta9Dia1C5", "Dieta9Dia1C6", "Dieta9Dia1C7",
                "Dieta9Dia2C1", "Dieta9Dia2C2", "Dieta9Dia2C3", "Dieta9Dia2C4", "Dieta9Dia2C5", "Dieta9Dia2C6", "Dieta9Dia2C7",
                "Dieta9Dia3C1", "Dieta9Dia3C2", "Dieta9Dia3C3", "Dieta9Dia3C4", "Dieta9Dia3C5", "Dieta9Dia3C6", "Dieta9Dia3C7",
                "Dieta9Dia4C1", "Dieta9Dia4C2", "Dieta9Dia4C3", "Dieta9Dia4C4", "Dieta9Dia4C5", "Dieta9Dia4C6", "Dieta9Dia4C7",
                "Dieta9Dia5C1", "Dieta9Dia5C2", "Dieta9Dia5C3", "Dieta9Dia5C4", "Dieta9Dia5C5", "Dieta9Dia5C6", "Dieta9Dia5C7",
                "Dieta9Dia6C1", "Dieta9Dia6C2", "Dieta9Dia6C3", "Dieta9Dia6C4", "Dieta9Dia6C5", "Dieta9Dia6C6", "Dieta9Dia6C7",
                "Dieta9Dia7C1", "Dieta9Dia7C2", "Dieta9Dia7C3", "Dieta9Dia7C4", "Dieta9Dia7C5", "Dieta9Dia7C6", "Dieta9Dia7C7");
        // Appended at index 10.
        wordsList.add(word);

        // Position 11, the 3200 kcal plan, with Dieta10 resources.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta10, "3200 kcal", "7 Days",
                R.string.Dieta10_dia1_c1, R.string.Dieta10_dia1_c2, R.string.Dieta10_dia1_c3,
                R.string.Dieta10_dia1_c4, R.string.Dieta10_dia1_c5, R.string.Dieta10_dia1_c6,
                R.string.Dieta10_dia1_c7,
                R.string.Dieta10_dia2_c1, R.string.Dieta10_dia2_c2, R.string.Dieta10_dia2_c3,
                R.string.Dieta10_dia2_c4, R.string.Dieta10_dia2_c5, R.string.Dieta10_dia2_c6,
                R.string.Dieta10_dia2_c7,
                R.string.Dieta10_dia3_c1, R.string.Dieta10_dia3_c2, R.string.Dieta10_dia3_c3,
                R.string.Dieta10_dia3_c4, R.string.Dieta10_dia3_c5, R.string.Dieta10_dia3_c6,
                R.string.Dieta10_dia3_c7,
                R.string.Dieta10_dia4_c1, R.string.Dieta10_dia4_c2, R.string.Dieta10_dia4_c3,
                R.string.Dieta10_dia4_c4, R.string.Dieta10_dia4_c5, R.string.Dieta10_dia4_c6,
                R.string.Dieta10_dia4_c7,
                R.string.Dieta10_dia5_c1, R.string.Dieta10_dia5_c2, R.string.Dieta10_dia5_c3,
                R.string.Dieta10_dia5_c4, R.string.Dieta10_dia5_c5, R.string.Dieta10_dia5_c6,
                R.string.Dieta10_dia5_c7,
                R.string.Dieta10_dia6_c1, R.string.Dieta10_dia6_c2, R.string.Dieta10_dia6_c3,
                R.string.Dieta10_dia6_c4, R.string.Dieta10_dia6_c5, R.string.Dieta10_dia6_c6,
                R.string.Dieta10_dia6_c7,
                R.string.Dieta10_dia7_c1, R.string.Dieta10_dia7_c2, R.string.Dieta10_dia7_c3,
                R.string.Dieta10_dia7_c4, R.string.Dieta10_dia7_c5, R.string.Dieta10_dia7_c6,
                R.string.Dieta10_dia7_c7,
                "Dieta10Dia1", "Dieta10Dia2", "Dieta10Dia3", "Dieta10Dia4", "Dieta10Dia5", "Dieta10Dia6", "Dieta10Dia7",
                "Dieta10Dia1C1", "Dieta10Dia1C2", "Dieta10Dia1C3", "Dieta10Dia1C4", "Dieta10Dia1C5", "Dieta10Dia1C6", "Dieta10Dia1C7",
                "Dieta10Dia2C1", "Dieta10Dia2C2", "Dieta10Dia2C3", "Dieta10Dia2C4", "Dieta10Dia2C5", "Dieta10Dia2C6", "Dieta10Dia2C7",
                "Dieta10Dia3C1", "Dieta10Dia3C2", "Dieta10Dia3C3", "Dieta10Dia3C4", "Dieta10Dia3C5", "Dieta10Dia3C6", "Dieta10Dia3C7",
                "Dieta10Dia4C1", "Dieta10Dia4C2", "Dieta10Dia4C3", "Dieta10Dia4C4", "Dieta10Dia4C5", "Dieta10Dia4C6", "Dieta10Dia4C7",
                "Dieta10Dia5C1", "Dieta10Dia5C2", "Dieta10Dia5C3", "Dieta10Dia5C4", "Dieta10Dia5C5", "Dieta10Dia5C6", "Dieta10Dia5C7",
                "Dieta10Dia6C1", "Dieta10Dia6C2", "Dieta10Dia6C3", "Dieta10Dia6C4", "Dieta10Dia6C5", "Dieta10Dia6C6", "Dieta10Dia6C7",
                "Dieta10Dia7C1", "Dieta10Dia7C2", "Dieta10Dia7C3", "Dieta10Dia7C4", "Dieta10Dia7C5", "Dieta10Dia7C6", "Dieta10Dia7C7");
        // Appended at index 11.
        wordsList.add(word);

        // Position 12, the 3500 kcal plan, with Dieta11 resources.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta11, "3500 kcal", "7 Days",
                R.string.Dieta11_dia1_c1, R.string.Dieta11_dia1_c2, R.string.Dieta11_dia1_c3,
                R.string.Dieta11_dia1_c4, R.string.Dieta11_dia1_c5, R.string.Dieta11_dia1_c6,
                R.string.Dieta11_dia1_c7,
                R.string.Dieta11_dia2_c1, R.string.Dieta11_dia2_c2, R.string.Dieta11_dia2_c3,
                R.string.Dieta11_dia2_c4, R.string.Dieta11_dia2_c5, R.string.Dieta11_dia2_c6,
                R.string.Dieta11_dia2_c7,
                R.string.Dieta11_dia3_c1, R.string.Dieta11_dia3_c2, R.string.Dieta11_dia3_c3,
                R.string.Dieta11_dia3_c4, R.string.Dieta11_dia3_c5, R.string.Dieta11_dia3_c6,
                R.string.Dieta11_dia3_c7,
                R.string.Dieta11_dia4_c1, R.string.Dieta11_dia4_c2, R.string.Dieta11_dia4_c3,
                R.string.Dieta11_dia4_c4, R.string.Dieta11_dia4_c5, R.string.Dieta11_dia4_c6,
                R.string.Dieta11_dia4_c7,
                R.string.Dieta11_dia5_c1, R.string.Dieta11_dia5_c2, R.string.Dieta11_dia5_c3,
                R.string.Dieta11_dia5_c4, R.string.Dieta11_dia5_c5, R.string.Dieta11_dia5_c6,
                R.string.Dieta11_dia5_c7,
                R.string.Dieta11_dia6_c1, R.string.Dieta11_dia6_c2, R.string.Dieta11_dia6_c3,
                R.string.Dieta11_dia6_c4, R.string.Dieta11_dia6_c5, R.string.Dieta11_dia6_c6,
                R.string.Dieta11_dia6_c7,
                R.string.Dieta11_dia7_c1, R.string.Dieta11_dia7_c2, R.string.Dieta11_dia7_c3,
                R.string.Dieta11_dia7_c4, R.string.Dieta11_dia7_c5, R.string.Dieta11_dia7_c6,
                R.string.Dieta11_dia7_c7,
                "Dieta11Dia1", "Dieta11Dia2", "Dieta11Dia3", "Dieta11Dia4", "Dieta11Dia5", "Dieta11Dia6", "Dieta11Dia7",
                "Dieta11Dia1C1", "Dieta11Dia1C2", "Dieta11Dia1C3", "Dieta11Dia1C4", "Dieta11Dia1C5", "Dieta11Dia1C6", "Dieta11Dia1C7",
                "Dieta11Dia2C1", "Dieta11Dia2C2", "Dieta11Dia2C3", "Dieta11Dia2C4", "Dieta11Dia2C5", "Dieta11Dia2C6", "Dieta11Dia2C7",
                "Dieta11Dia3C1", "Dieta11Dia3C2", "Dieta11Dia3C3", "Dieta11Dia3C4", "Dieta11Dia3C5", "Dieta11Dia3C6", "Dieta11Dia3C7",
                "Dieta11Dia4C1", "Dieta11Dia4C2", "Dieta11Dia4C3", "Dieta11Dia4C4", "Dieta11Dia4C5", "Dieta11Dia4C6", "Dieta11Dia4C7",
                "Dieta11Dia5C1", "Dieta11Dia5C2", "Dieta11Dia5C3", "Dieta11Dia5C4", "Dieta11Dia5C5", "Dieta11Dia5C6", "Dieta11Dia5C7",
                "Dieta11Dia6C1", "Dieta11Dia6C2", "Dieta11Dia6C3", "Dieta11Dia6C4", "Dieta11Dia6C5", "Dieta11Dia6C6", "Dieta11Dia6C7",
                "Dieta11Dia7C1", "Dieta11Dia7C2", "Dieta11Dia7C3", "Dieta11Dia7C4", "Dieta11Dia7C5", "Dieta11Dia7C6", "Dieta11Dia7C7");
        // Appended at index 12.
        wordsList.add(word);

        // Position 13, the 4000 kcal plan, with Dieta12 resources. It is the last entry, so 13 is
        // the highest position itemClicked can read without throwing.
        word = new Word(R.drawable.ic_tool_1, R.string.Dieta12, "4000 kcal", "7 Days",
                R.string.Dieta12_dia1_c1, R.string.Dieta12_dia1_c2, R.string.Dieta12_dia1_c3,
                R.string.Dieta12_dia1_c4, R.string.Dieta12_dia1_c5, R.string.Dieta12_dia1_c6,
                R.string.Dieta12_dia1_c7,
                R.string.Dieta12_dia2_c1, R.string.Dieta12_dia2_c2, R.string.Dieta12_dia2_c3,
                R.string.Dieta12_dia2_c4, R.string.Dieta12_dia2_c5, R.string.Dieta12_dia2_c6,
                R.string.Dieta12_dia2_c7,
                R.string.Dieta12_dia3_c1, R.string.Dieta12_dia3_c2, R.string.Dieta12_dia3_c3,
                R.string.Dieta12_dia3_c4, R.string.Dieta12_dia3_c5, R.string.Dieta12_dia3_c6,
                R.string.Dieta12_dia3_c7,
                R.string.Dieta12_dia4_c1, R.string.Dieta12_dia4_c2, R.string.Dieta12_dia4_c3,
                R.string.Dieta12_dia4_c4, R.string.Dieta12_dia4_c5, R.string.Dieta12_dia4_c6,
                R.string.Dieta12_dia4_c7,
                R.string.Dieta12_dia5_c1, R.string.Dieta12_dia5_c2, R.string.Dieta12_dia5_c3,
                R.string.Dieta12_dia5_c4, R.string.Dieta12_dia5_c5, R.string.Dieta12_dia5_c6,
                R.string.Dieta12_dia5_c7,
                R.string.Dieta12_dia6_c1, R.string.Dieta12_dia6_c2, R.string.Dieta12_dia6_c3,
                R.string.Dieta12_dia6_c4, R.string.Dieta12_dia6_c5, R.string.Dieta12_dia6_c6,
                R.string.Dieta12_dia6_c7,
                R.string.Dieta12_dia7_c1, R.string.Dieta12_dia7_c2, R.string.Dieta12_dia7_c3,
                R.string.Dieta12_dia7_c4, R.string.Dieta12_dia7_c5, R.string.Dieta12_dia7_c6,
                R.string.Dieta12_dia7_c7,
                "Dieta12Dia1", "Dieta12Dia2", "Dieta12Dia3", "Dieta12Dia4", "Dieta12Dia5", "Dieta12Dia6", "Dieta12Dia7",
                "Dieta12Dia1C1", "Dieta12Dia1C2", "Dieta12Dia1C3", "Dieta12Dia1C4", "Dieta12Dia1C5", "Dieta12Dia1C6", "Dieta12Dia1C7",
                "Dieta12Dia2C1", "Dieta12Dia2C2", "Dieta12Dia2C3", "Dieta12Dia2C4", "Dieta12Dia2C5", "Dieta12Dia2C6", "Dieta12Dia2C7",
                "Dieta12Dia3C1", "Dieta12Dia3C2", "Dieta12Dia3C3", "Dieta12Dia3C4", "Dieta12Dia3C5", "Dieta12Dia3C6", "Dieta12Dia3C7",
                "Dieta12Dia4C1", "Dieta12Dia4C2", "Dieta12Dia4C3", "Dieta12Dia4C4", "Dieta12Dia4C5", "Dieta12Dia4C6", "Dieta12Dia4C7",
                "Dieta12Dia5C1", "Dieta12Dia5C2", "Dieta12Dia5C3", "Dieta12Dia5C4", "Dieta12Dia5C5", "Dieta12Dia5C6", "Dieta12Dia5C7",
                "Dieta12Dia6C1", "Dieta12Dia6C2", "Dieta12Dia6C3", "Dieta12Dia6C4", "Dieta12Dia6C5", "Dieta12Dia6C6", "Dieta12Dia6C7",
                "Dieta12Dia7C1", "Dieta12Dia7C2", "Dieta12Dia7C3", "Dieta12Dia7C4", "Dieta12Dia7C5", "Dieta12Dia7C6", "Dieta12Dia7C7");
        // Final append. wordsList now holds fourteen entries, indices 0 to 13.
        wordsList.add(word);

    }

    /**
     * Builds an ad request for the bottom banner, starts loading it, and attaches a listener. It
     * must run after mBottomBanner has been assigned from the layout, which onCreateView does just
     * before calling it.
     */
    private void setUpBottomBanner() {
        // The request is built from a fresh AdRequest.Builder, with DEVICE_ID registered through
        // addTestDevice before build.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Starts loading the ad into the banner view. The ad arrives later, asynchronously, rather
        // than during this call.
        mBottomBanner.loadAd(request);
        // The listener is set right after loadAd. Both of its overrides have empty bodies, so load
        // and close events cause no action in this fragment.
        mBottomBanner.setAdListener(new AdListener() {
            // Empty body: nothing here reacts when an ad finishes loading.
            @Override
            public void onAdLoaded() {
            }

            // Empty body: nothing here reacts when the user comes back after the ad's overlay
            // closes.
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Resumes the banner along with the fragment. The null check covers a fragment whose
     * onCreateView has not yet assigned mBottomBanner.
     */
    @Override
    public void onResume() {
        // Calls the superclass first, as Fragment lifecycle overrides require, before touching the
        // banner.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's work while the fragment is not in the foreground. It pairs with the
     * resume call in onResume.
     */
    @Override
    public void onPause() {
        // Superclass first, then the banner, in the same order as onResume.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner when the fragment itself is destroyed, releasing the AdView's resources.
     * After this, the AdView is not meant to load or show ads again.
     */
    @Override
    public void onDestroy() {
        // Superclass first. The null check then skips destroy for a fragment whose view was never
        // created.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
