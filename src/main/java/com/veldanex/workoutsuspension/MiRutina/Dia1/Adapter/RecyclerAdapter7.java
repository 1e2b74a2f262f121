/*
 * Shows a list of Word rows as cards with two text labels, an animated GIF read from the app
 * assets, and an add/delete button. The button's state comes from whether the database already
 * holds a word with the same getWord value. Tapping the button adds the word to the database or
 * removes it through DBSQLiteHandler, and an add offers a Snackbar undo. Tapping elsewhere on a
 * row goes to whichever listener was last passed to setListener. setFilter swaps the list being
 * shown and redraws every row.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter7 extends RecyclerView.Adapter<RecyclerAdapter7.ItemsViewHolder> {
    SharedPreference mSharedPreference;
    public List<Word> favouriteWords = new ArrayList<>();
    Context mContext;
    int mPreviousPosition = -1;
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    /**
     * The list rows are read from. setFilter replaces it, and the click handlers index into it
     * with the row's position at tap time.
     */
    private List<Word> wordsList;
    DBSQLiteHandler dbHandler;

    public RecyclerAdapter7(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        mContext = context;
        dbHandler = new DBSQLiteHandler(mContext);//Database handles CRUD operations

        // The cast needs an ArrayList, and any other List type throws ClassCastException here.
        // wordsListDB refers to the same list object as wordsList until setFilter points wordsList
        // elsewhere.
        wordsListDB = (ArrayList<Word>) wordsList;
    }



    @Override
    public ItemsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_mirutina, parent, false);
        return new ItemsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, final int position) {
        // The same Word supplies the labels, the GIF file name and the saved-state check below.
        final Word word = wordsList.get(position);
        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());
        // Try-with-resources closes the asset stream even when reading fails. If the file can't be
        // opened or read, setBytes is not called, but the row still gets its text and button
        // state.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {

            // The whole GIF is read into memory before it is handed to the view.
            byte[] gifInBytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(gifInBytes);
            holder.gif.startAnimation();
        }
        catch(final IOException e) {

        }

        // If the word is already in the routine, it should show the delete drawable
        if (checkFavouriteItem(word)) {
            Drawable favouriteDrawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            // Setting the tag and starred together keeps the click handler's two checks in
            // agreement after each bind.
            favouriteDrawable.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(favouriteDrawable);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        }
        // If NOT, should show the add drawable
        else {
            Drawable favouriteDrawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            favouriteDrawable.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(favouriteDrawable);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    // Check if the item is in the list of favourite words
    public boolean checkFavouriteItem(Word checkWord) {
        // The database is queried on every call, so every bind reads all saved words. Rows match
        // on getWord alone, so the other fields of a Word play no part.
        ArrayList<Word> wordList = dbHandler.getWords();

        if (wordList != null) {
            for (Word wordItem : wordList) {
                if (wordItem.getWord() == checkWord.getWord()) {
                    return true;
                }
            }
            // A non-null but empty list falls through the loop to false, the same result as a null
            // list.
            return false;
        }

        return false;
    }

    /**
     * Static, so every RecyclerAdapter7 instance shares it, and the last setListener call wins for
     * all of them.
     */
    static ClickListener clickListener;

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtViewWord;
        TextView txtViewPOS;
        GifImageView gif;
        TextView txtViewIcon;
        /**
         * starred belongs to the holder, but onBindViewHolder sets it to match the row's saved
         * state (true with "filled", false with "empty"), so it does not carry over on reuse.
         */
        boolean starred = false;
        ImageButton imgButtonFavourite;
        CardView cardView;

        public ItemsViewHolder(View itemView) {
            super(itemView);

            txtViewWord = itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = itemView.findViewById(R.id.imgButton_Favourite);
            gif = itemView.findViewById(R.id.gifImageView);

            // The favourite button gets its own listener below, so taps on it are handled there
            // and not by the row handler.
            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Add word to db
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred) {
                        // getAdapterPosition is read at tap time, so it follows the row's current
                        // place in the list. The Word is captured here so the undo action can use
                        // it later.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled"); //change tag to indicate that the imageButton is filled.

                        Drawable favouriteDrawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        favouriteDrawable.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(favouriteDrawable);

                        // The Snackbar is attached to the tapped button and offers an undo for the
                        // add.
                        Snackbar.make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The undo action removes the Word that was added, even if
                                        // the list has changed since. The rebind sets the tag back
                                        // to "empty".
                                        dbHandler.removeWord(addedWord);
                                        // Set the add drawable back
                                        Drawable favouriteDrawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                                        favouriteDrawable.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(favouriteDrawable);
                                        // This rebinds every row, which queries the database again
                                        // and resets each row's tag and starred to match what is
                                        // stored.
                                        notifyDataSetChanged();

                                    }
                                })
                                .show();
                    } else { //Remove the word from favorites
                        // The removal uses the word at the row's current position, not the word
                        // that was bound earlier.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty"); //change tag to indicate that the imageButton is empty.

                        Drawable favouriteDrawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        favouriteDrawable.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(favouriteDrawable);
                    }

                    // Both branches flip starred, so after one add the next tap takes the remove
                    // branch, whatever the tag says, unless a rebind resets starred first.
                    starred = !starred;
                }
            });


        }

        /**
         * Forwards the row's current position. If no listener has been set, the tap does nothing.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    public void setListener(ClickListener recyclerClickListener) {
        RecyclerAdapter7.clickListener = recyclerClickListener;
    }

    public void setFilter(List<Word> words) {
        // Only the reference changes, so wordsListDB still points to the old list. A full rebind
        // follows because the new list can differ in any position.
        wordsList = words;
        notifyDataSetChanged();
    }
}
