/*
 * Shows a list of Word items as cards with a title, a part-of-speech text and a GIF read from the
 * app's assets, and lets the user add each word to, or remove it from, the store behind
 * DBSQLiteHandler7. On every bind, onBindViewHolder asks the database whether the word is already
 * stored and sets three things from that answer: the button icon, the button's "empty"/"filled"
 * tag and the holder's starred flag. The button's click handler in ItemsViewHolder reads the tag
 * and the flag to choose between adding the word, with a Snackbar that offers undo, and removing
 * it. Taps on a whole row go to a ClickListener kept in a static field.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia7.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler7;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter7 extends RecyclerView.Adapter<RecyclerAdapter7.ItemsViewHolder> {
    public List<Word> favouriteWords = new ArrayList<>();
    /**
     * Static, so calling setListener on any RecyclerAdapter7 replaces the listener for every
     * instance; while it is null, row taps do nothing.
     */
    static ClickListener clickListener;
    SharedPreference7 mSharedPreference;
    int mPreviousPosition = -1;
    /**
     * Set in the constructor to the same object as wordsList through a cast, which throws
     * ClassCastException unless the caller passes an ArrayList; setFilter later repoints wordsList
     * but not this field.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    DBSQLiteHandler7 dbHandler;
    /**
     * Drives both positions and getItemCount; setFilter swaps in a new list object rather than
     * copying entries.
     */
    private List<Word> wordsList;
    Context mContext;

    public RecyclerAdapter7(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;
        // One handler per adapter, shared by the bind-time lookup and both button click paths.
        this.dbHandler = new DBSQLiteHandler7(mContext);
        this.wordsListDB = (ArrayList<Word>) wordsList;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row root's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);

        return new ItemsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        Word word = wordsList.get(position);
        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());

        // getGif is opened as a path inside the assets folder and read whole into memory;
        // try-with-resources closes the stream, and a failed open or read leaves the GIF view as
        // it was.
        try (InputStream stream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] buffer = IOUtils.toByteArray(stream);
            holder.gif.setBytes(buffer);
            holder.gif.startAnimation();
        } catch (IOException e) {

        }

        // Checked against the database on every bind, so a recycled holder shows what is stored
        // for this word rather than what earlier taps on the holder left behind.
        if (checkFavouriteItem(word)) {
            Drawable icon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            icon.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(icon);
            // The click handler compares this tag with equalsIgnoreCase, so only "empty" and
            // "filled" have meaning there.
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;

        } else {
            Drawable icon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            icon.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(icon);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }


    /**
     * Matches by the word's string resource id only, through ==; a null word list means not
     * stored.
     */
    public boolean checkFavouriteItem(Word checkfavourite_item) {
        boolean check = false;
        // Each call loads the full stored list and scans it linearly, so every bind costs one
        // database read.
        ArrayList<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word fav : words) {
                if (fav.getWord() == checkfavourite_item.getWord()) {
                    return true;
                }
            }
        }
        return check;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public void setListener(ClickListener clickListener) {
        RecyclerAdapter7.clickListener = clickListener;
    }

    /**
     * The passed list is used as-is, so later changes the caller makes to it show up here;
     * notifyDataSetChanged rebinds every visible row, and each rebind runs checkFavouriteItem
     * again.
     */
    public void setFilter(List<Word> wordList) {
        wordsList = wordList;
        notifyDataSetChanged();
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtViewIcon;
        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;

        CardView cardView;
        GifImageView gif;
        /**
         * Per holder, not per word: onBindViewHolder sets it to match the row (true with "filled",
         * false with "empty"), and each click flips it.
         */
        boolean starred = false;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            txtViewWord = itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = itemView.findViewById(R.id.imgButton_Favourite);
            gif = itemView.findViewById(R.id.gifImageView);
            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Both conditions must hold to add; any other case, such as tag "filled",
                    // takes the removal branch.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") &&
                            !starred) {

                        final Word addedWord = wordsList.get(getAdapterPosition());
                        // The database is written first, and the tag is set to "filled" so that
                        // the next tap takes the removal branch.
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable icon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);
                        icon.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(icon);

                        //Snackbar to indicate that item was added to the routine
                        Snackbar.make(view, R.string.addToRoutine,
                                Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The word that was added is removed, even if the list
                                        // changed in between.
                                        dbHandler.removeWord(addedWord);
                                        Drawable icon1 = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);

                                        icon1.setBounds(0, 0, 24, 24);
                                        // The rebind sets the tag back to "empty" and starred to
                                        // false, so the next tap adds.
                                        imgButtonFavourite.setBackground(icon1);
                                        // The action only swaps the icon, so this full rebind is
                                        // what brings the tag and starred back in line with the
                                        // database.
                                        notifyDataSetChanged();

                                    }
                                }).show();

                    } else {

                        // Deletes the stored word but leaves it in wordsList, so the row stays on
                        // screen, now with the add icon.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable icon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                        icon.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(icon);


                    }
                    // Flipped on every tap in both branches, so it alternates together with the
                    // tag; after a Snackbar undo the rebind sets both again.
                    starred = !starred;
                }
            });

        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the holder no
                // longer matches an item, and that value is passed on as is.
                clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }
}
