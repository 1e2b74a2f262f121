/*
 * Displays a list of Word items, each row showing the word text, its part of speech, a GIF loaded
 * from the app's assets, and a button that adds the word to or removes it from the database behind
 * DBSQLiteHandler2. On every bind the adapter asks that database whether the word is saved, then
 * sets the button's icon, its tag and the holder's starred flag to match. The button's click
 * handler reads that tag and flag to choose between remove and add. Adding shows a Snackbar whose
 * action removes the same word and rebinds every row. Row taps go to a listener kept in a static
 * field, and setFilter swaps the list being shown.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.material.snackbar.Snackbar;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler2;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * Row content comes from wordsList, while saved state is read back from the database on every
 * bind, so the icons follow the database rather than any field kept here.
 */
public class RecyclerAdapter6 extends RecyclerView.Adapter<RecyclerAdapter6.ItemsViewHolder> {

    /**
     * Static, so one listener is shared by every instance of this adapter class, and each
     * setListener call replaces it for all of them.
     */
    static ClickListener clickListener;
    /*
     *   Initialize
     * */
    public List<Word> favouriteWords = new ArrayList<>();
    SharedPreference2 mSharedPreference;
    int mPreviousPosition = -1;
    /**
     * The constructor points this at the same list object as wordsList, and setFilter does not
     * update it, so after filtering it still refers to the constructor's list.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    DBSQLiteHandler2 dbHandler;
    Context mContext;
    private List<Word> wordsList;

    /*
     *   this is RecyclerAdapter constructor
     * */
    public RecyclerAdapter6(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;
        // Each adapter builds its own handler on the given context, and every add, remove and
        // lookup below goes through it.
        dbHandler = new DBSQLiteHandler2(mContext);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        wordsListDB = (ArrayList<Word>) wordsList;
    }

    /*
     *   On Create View holder
     * */
    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
        // row still takes the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);
        return new ItemsViewHolder(v);
    }

    /*
     *   On Bind View holder
     * */
    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        Word word = wordsList.get(position);
        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());



        // getGif is used as a path inside the app's assets folder, and try-with-resources closes
        // the stream once the whole GIF has been read into a byte array.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] gifBytes = IOUtils.toByteArray(gifStream);

            // If opening or reading the asset throws IOException, these calls are skipped and no
            // new GIF is set for this row.
            holder.gif.setBytes(gifBytes);
            holder.gif.startAnimation();
        } catch (IOException e) {

        }



        //if the item is already starred by user
        if (checkFavouriteItem(word)) {
            //set the favourite icon to ic_delete
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            // The icon, the tag and the starred flag set in each branch are what the button's
            // click handler reads to choose remove or add, so all three must be set together on
            // every bind.
            img.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(img);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        } else {
            //set the favourite icon to ic_add
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            img.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(img);
            // Resetting starred to false matters because holders are reused: a holder last bound
            // to a saved word would otherwise keep true.
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }
    }

    /*
     *   Get the size of the dataset
     * */
    @Override
    public int getItemCount() {
        // Counts the list currently shown, which after setFilter is the filtered one.
        return wordsList.size();
    }

    /*
     *   Check if the item is already starred by the user
     * */
    public boolean checkFavouriteItem(Word checkWord) {
        // Fetches the saved words from dbHandler.getWords() on each call, and onBindViewHolder
        // calls this once for every row it binds.
        boolean check = false;
        ArrayList<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word word : words) {
                // Matches on the word text alone, and Objects.equals also treats two null texts as
                // equal; for example, a saved entry with the same text but a different GIF still
                // counts as saved.
                if (Objects.equals(word.getWord(), checkWord.getWord())) {
                    check = true;
                    break;
                }
            }
        } else {
            // A null result from the database is treated as "not saved", the same as a list with
            // no match.
            check = false;
        }
        return check;
    }



    /*
     *   returns view holders
     * */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;
        /**
         * Mirrors the button's tag; onBindViewHolder sets it from the database and the click
         * handler flips it after each add or remove.
         */
        boolean starred = false;
        CardView cardView;
        TextView txtViewIcon;
        GifImageView gif;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            txtViewWord = (TextView) itemView.findViewById(R.id.txtView_Word);

            txtViewPOS = (TextView) itemView.findViewById(R.id.txtView_PartOfSpeech);


            imgButtonFavourite = (ImageButton) itemView.findViewById(R.id.imgButton_Favourite);
            gif =  itemView.findViewById(R.id.gifImageView);



            // The whole row forwards taps to onClick below, which reports them to the shared
            // listener.
            itemView.setOnClickListener(this);

            /*
             *   If the user clicks the star icon
             * */
            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                // Removes when the tag is anything but "empty" or starred is true, otherwise adds;
                // for example, a row bound as saved (tag "filled", starred true) is removed and
                // ends with tag "empty" and starred false, so the next tap adds it back and ends
                // with "filled" and true.
                @Override
                public void onClick(View view) {
                    //if the selected item is already starred by user
                    if (!imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") || starred) {
                        //remove from favourites and set empty state icon
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        // Only the database entry and this button change here; the word stays in
                        // wordsList and no rebind is requested.
                        imgButtonFavourite.setTag("empty");
                        Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);

                    } else {
                        //add to favourites and set fill state icon
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);
                        //Show snackbar to let the user know that the item was added to favourites.
                        Snackbar.make(view, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    // After this action the tag is still "filled" and starred
                                    // still true, so the notifyDataSetChanged call below is what
                                    // rebinds every row, re-reads the database and resets both to
                                    // the saved state.
                                    @Override
                                    public void onClick(View view) {
                                        // Runs when the Snackbar action is pressed. It removes the
                                        // word that was added, not the one at the holder's position
                                        // at that later moment.
                                        dbHandler.removeWord(addedWord);
                                        Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                        img.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(img);
                                        notifyDataSetChanged();
                                    }
                                })
                                .show();
                    }
                    //toggle: favourite icon state
                    starred = !starred;
                }
            });
        }

        /*
         *   If a list item is clicked
         * */
        @Override
        public void onClick(View view) {
            // With no listener set, row taps do nothing.
            if (clickListener != null) {
                // getAdapterPosition gives the row's position in the adapter at tap time, which
                // can differ from the position it was bound at.
                clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }

    /*
     *   Setting clickListener
     * */
    public void setListener(ClickListener clickListener) {
        // Although written through this, the field is static, so the listener applies to all
        // instances of the adapter.
        this.clickListener = clickListener;
    }

    /*
     *   Interface for click listener
     * */
    public interface ClickListener {
        /**
         * position is the adapter position at tap time, an index into the list currently shown.
         */
        void itemClicked(View view, int position);
    }

    /**
     * Replaces the shown list by reference and redraws all rows; the database is left as it is,
     * and each rebind re-checks the new rows against it.
     */
    public void setFilter(List<Word> wordsListTEST) {
        wordsList = wordsListTEST;
        notifyDataSetChanged();
    }
}
