/*
 * Shows a list of Word rows, each with two text fields, a GIF read from the app's assets and a
 * button that adds the word to, or removes it from, the favourites stored through
 * DBSQLiteHandler6. Binding asks the database whether the row's word is stored, then sets the
 * button's icon, its tag and the holder's starred flag to match. A button press writes to the
 * database and updates the icon in place. The Snackbar undo and setFilter both end in
 * notifyDataSetChanged, which rebinds every visible row from the database. Taps on the rest of the
 * row go to one ClickListener shared by every instance of the class.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia6.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.material.snackbar.Snackbar;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler6;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter6 extends RecyclerView.Adapter<RecyclerAdapter6.ItemsViewHolder> {

    public List<Word> favouriteWords = new ArrayList<>();
    SharedPreference6 mSharedPreference;
    /**
     * Static, so one listener serves every RecyclerAdapter6 at once, and the last setListener call
     * on any instance replaces it for all of them.
     */
    static ClickListener clickListener;
    Context mContext;
    /**
     * Points at the same list given to the constructor; setFilter later swaps wordsList but leaves
     * this reference as it was.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    int mPreviousPosition = -1;

    /**
     * The list the rows are drawn from; getItemCount and every position lookup read it, including
     * the lookups in the button handlers.
     */
    private List<Word> wordsList;

    DBSQLiteHandler6 dbHandler;

    /**
     * The list must be an ArrayList, since it is cast to one for wordsListDB and any other List
     * type throws ClassCastException here. Both fields hold the caller's own list object, so
     * changes the caller makes to it show up after the next notify.
     */
    public RecyclerAdapter6(Context context, List<Word> l) {
        wordsList=l;
        mContext = context;
        dbHandler = new DBSQLiteHandler6(mContext);
        wordsListDB = (ArrayList<Word>) l;

    }

    @NonNull
    @Override
    public ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the layout params from the row XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);
        return new ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemsViewHolder holder, int position) {

        Word w =wordsList.get(position);

        holder.txtViewWord.setText(wordsList.get(position).getWord());
        holder.txtViewPOS.setText(wordsList.get(position).getPartOfSpeech());


        // Try-with-resources closes the asset stream once the whole GIF has been read into memory.
        // A file that cannot be opened or read ends the try block, and the bind goes on to the
        // favourite check.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] bytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException e) {
        }

        // Controlamos si la palabra ya está en la lista de favoritos
        if (checkFavouriteItem(w)) {
            // Stored word: the button shows the delete icon, and the "filled" tag together with
            // starred true make the next press take the remove branch.
            Drawable drawable= ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            drawable.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(drawable);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        } else {
            // Word not stored: the add icon, the "empty" tag and starred false are the only state
            // in which a press adds.
            Drawable drawable= ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            drawable.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(drawable);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which after setFilter is the filtered one, not wordsListDB.
        return wordsList.size();
    }

    //Método para controlar si la palabra está en la lista de favoritos
    public boolean checkFavouriteItem(Word checkWord) {
        boolean check = false;
        // Reads every stored favourite on each call, and onBindViewHolder calls this once per
        // bound row, so each bind costs one database read. A null or empty result, or no match,
        // gives false; the loop stops at the first match.
        ArrayList<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word word : words) {
                // == compares the string resource ids, so any two rows with the same name count as
                // the same favourite.
                if (word.getWord()==(checkWord.getWord())) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    /**
     * Inner and non-static so its click handlers can reach wordsList, dbHandler and
     * notifyDataSetChanged of the adapter that created it.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewWord, txtViewPOS, txtViewIcon;
        ImageButton imgButtonFavourite;
        GifImageView gif;
        CardView cardView;
        /**
         * Set on every bind to the row's stored state (true with "filled", false with "empty"),
         * then flipped on every button press.
         */
        boolean starred =false;


        /**
         * Looks up the views once per holder and wires both listeners here, so the handlers
         * outlive recycling and read the current position at click time through
         * getAdapterPosition.
         */
        public ItemsViewHolder(@NonNull View itemView) {
            super(itemView);


            txtViewWord = itemView.findViewById(R.id.txtView_Word);
            txtViewPOS=itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite=itemView.findViewById(R.id.imgButton_Favourite);
            gif=itemView.findViewById(R.id.gifImageView);

            itemView.setOnClickListener(this);

            //Mecanismo para pulsar el botón y añadir a favoritos
            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Adding needs both an "empty" tag and starred false (set on bind, flipped per
                    // press); in every other case the click removes the word.
                    if(imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && starred==false) {
                        // The word is written to the database at once; the icon and tag are then
                        // updated by hand here rather than by a rebind.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);

                        imgButtonFavourite.setTag("filled");

                        Drawable drawable= ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        drawable.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(drawable);

                        //Mostramos un Snackbar como notificación y por si queremos deshacer la acción
                        Snackbar.make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The word that was added is removed, even if the list has
                                        // moved by then.
                                        dbHandler.removeWord(addedWord);

                                        Drawable drawable= ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                                        drawable.setBounds(0, 0, 24, 24);
                                        // The rebind sets the tag back to "empty", so the next
                                        // press on the button adds.
                                        imgButtonFavourite.setBackground(drawable);
                                        notifyDataSetChanged();
                                    }
                                }).show();

                    } else {
                        // Remove branch: deletes the word at the current position, then shows the
                        // add icon and sets the "empty" tag.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");

                        Drawable drawable= ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        drawable.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(drawable);
                    }

                    // Runs after either branch. Trace: a row bound unstarred is (empty, false); a
                    // press adds and gives (filled, true); a second press removes and gives
                    // (empty, false), so tag and flag stay in step across presses.
                    starred = starred == true ? false: true;
                }
            });

        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time; the call is skipped while no listener has been
            // set.
            if (clickListener!=null)
            clickListener.itemClicked(v, getAdapterPosition());
        }
    }

    /**
     * Callback for taps on a row outside the favourite button, given the tapped view and its
     * adapter position.
     */
    public interface ClickListener {
        void itemClicked(View view, int position);
    }

  /**
   * Passing null turns row taps off, because onClick checks for null before calling.
   */
  public void setListener( ClickListener s) {
        this.clickListener = s;
    }


    /**
     * Swaps in the given list as it is and redraws every row; wordsListDB keeps the list from the
     * constructor, so a later setFilter call can put it back.
     */
    public void setFilter(List<Word> w1) {
        wordsList = w1;
        notifyDataSetChanged();
    }
}
