/*
 * Shows a list of Word items as rows with two texts, a GIF read from the app's assets, and a
 * button that adds the item to or removes it from DBSQLiteHandler3. Each bind asks the database
 * whether the item is stored, then sets the button's icon, its tag ("filled" or "empty") and the
 * holder's starred flag to match. The button's click handler reads that tag and flag to decide
 * between adding, with a Snackbar whose action removes the item again, and removing. Row clicks go
 * to one static ClickListener, and setFilter swaps in a new list and rebinds.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia3.adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler3;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter7 extends RecyclerView.Adapter<RecyclerAdapter7.ItemsViewHolder> {

    public List<Word> favouriteWords = new ArrayList<>();
    SharedPreference3 mSharedPreference;
    int mPreviousPosition = -1;
    /**
     * Static, so one listener is shared by every RecyclerAdapter7 instance: setListener on any
     * adapter replaces it for all of them, and each row click reads it at click time.
     */
    static ClickListener clickListener;
    Context mContext;
    DBSQLiteHandler3 dbHandler;
    /**
     * Points at the constructor's list; setFilter replaces wordsList but leaves this field on the
     * original list.
     */
    public  ArrayList<Word> wordsListDB;
    private List<Word> wordsList;

    /**
     * The cast below needs the given list to be an ArrayList at run time, or it throws
     * ClassCastException; each adapter opens its own DBSQLiteHandler3.
     */
    public RecyclerAdapter7(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;
        dbHandler = new DBSQLiteHandler3(mContext);
        wordsListDB = (ArrayList<Word>) wordsList;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_mirutina, parent, false);

        ItemsViewHolder itemsViewHolder = new ItemsViewHolder(itemView);

        return itemsViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        final Word word = wordsList.get(position);

        holder.txtViewWord.setText(word.getWord());

        holder.txtViewPOS.setText(word.getPartOfSpeech());

        // Reads the asset named by the item's gif field fully into memory and hands the bytes to
        // the GIF view; try-with-resources closes the stream, and an IOException is dropped so
        // binding still reaches the button state below.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] bytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException err) {

        }


        // Queried from the database on every bind; tag and starred are set together because the
        // click handler needs "empty" and false before it adds.
        if (checkFavouriteItem(word)) {
            Drawable deleteIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            deleteIcon.setBounds(0,0,24,24);
            holder.imgButtonFavourite.setBackground(deleteIcon);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        } else {
            Drawable addIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            addIcon.setBounds(0,0,24,24);
            holder.imgButtonFavourite.setBackground(addIcon);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }

    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    /**
     * Loads every stored Word and scans in order, stopping at the first whose getWord value equals
     * checkWord's; a null or empty result gives false. Example: stored values [A, B] and checkWord
     * B returns true on the second pass.
     */
    public boolean checkFavouriteItem(Word checkWord) {
        boolean check = false;
        ArrayList<Word> words = dbHandler.getWords();

        if (words != null) {
            for (Word word : words) {
                if (word.getWord() == checkWord.getWord()) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        TextView txtViewWord;
        ImageButton imgButtonFavourite;
        TextView txtViewPOS;
        TextView txtViewIcon;
        GifImageView gif;

        /**
         * Per holder, not per item. It flips on every click, and each bind sets it to match the
         * tag (true with "filled", false with "empty").
         */
        boolean starred = false;

        public ItemsViewHolder(View itemView) {
            super(itemView);

            this.txtViewWord = (TextView) itemView.findViewById(R.id.txtView_Word);
            this.txtViewPOS = (TextView) itemView.findViewById(R.id.txtView_PartOfSpeech);
            this.imgButtonFavourite = (ImageButton) itemView.findViewById(R.id.imgButton_Favourite);
            this.gif = (GifImageView) itemView.findViewById(R.id.gifImageView);

            itemView.setOnClickListener(this);

           imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // Adds only when the tag is "empty" and starred is false; any other pair
                    // removes. Example: a row bound as "filled"/true takes the else branch, ends
                    // "empty", and starred flips to false, so the next click adds.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred) {

                        // Final so the Snackbar action below can use this same reference.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");

                        Drawable deleteIcon = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        deleteIcon.setBounds(0,0,24,24);
                        imgButtonFavourite.setBackground(deleteIcon);

                        Snackbar.make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The undo action removes the item that was added, whatever
                                        // the holder is bound to by then. The rebind sets the tag
                                        // back to "empty", so the next click adds.
                                        dbHandler.removeWord(addedWord);

                                        Drawable addIcon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                        addIcon.setBounds(0,0,24,24);
                                        imgButtonFavourite.setBackground(addIcon);
                                        // Rebinds every row from the database, which also sets
                                        // starred back to false after the add branch's toggle made
                                        // it true.
                                        notifyDataSetChanged();
                                    }
                                }).show();

                    } else  {

                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");

                        Drawable addIcon = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        addIcon.setBounds(0,0,24,24);
                        imgButtonFavourite.setBackground(addIcon);

                    }
                    // Runs after either branch; starting from a bind, where tag and flag agree, it
                    // ends true after an add and false after a remove.
                    starred = !starred;
                }

            });
        }

        @Override
        public void onClick(View v) {
            if(clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public void setListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Takes the new list by reference, then rebinds every row, so checkFavouriteItem queries the
     * database once per bound row.
     */
    public void setFilter(List<Word> itemsList) {
        wordsList = itemsList;
        notifyDataSetChanged();
    }
}
