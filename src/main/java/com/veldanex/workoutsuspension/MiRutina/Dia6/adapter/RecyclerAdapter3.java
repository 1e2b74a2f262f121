/*
 * Drives a RecyclerView of list_row_mirutina rows made from Word items, each with the word, its
 * part of speech and an animated GIF read from assets. A button on each row adds the word to
 * DBSQLiteHandler6 or removes it. At bind time checkFavouriteItem checks the database, and the
 * result sets the button icon, a "filled"/"empty" tag and the holder's starred flag. The button's
 * click handler relies on that tag and flag to choose between adding and removing, then flips
 * starred. Row taps reach one static ClickListener shared across all RecyclerAdapter3 objects, and
 * setFilter replaces the list and redraws every row.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia6.adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler6;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Each RecyclerAdapter3 keeps its own list and database handler, while the row-tap listener is
 * static and shared.
 */
public class RecyclerAdapter3 extends RecyclerView.Adapter<RecyclerAdapter3.ItemsViewHolder> {

    /**
     * The list being shown; setFilter swaps it, and counts, binds and clicks all read the current
     * one.
     */
    private List<Word> wordsList;
    /**
     * Aliases the constructor's list object rather than copying it, and setFilter does not
     * reassign it.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    /**
     * Built once from the constructor's context and used both for bind-time lookups and for
     * click-time add and remove.
     */
    DBSQLiteHandler6 dbHandler;
    public List<Word> favouriteWords = new ArrayList<>();
    /**
     * One static field for all RecyclerAdapter3 instances; the latest setListener call replaces it
     * everywhere, and row taps are ignored while it is null.
     */
    static ClickListener clickListener;
    int mPreviousPosition = -1;
    Context mContext;
    SharedPreference6 mSharedPreference;

    /**
     * A list that is not an ArrayList at runtime makes the cast to wordsListDB throw
     * ClassCastException.
     */
    public RecyclerAdapter3(Context mContext, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = mContext;
        dbHandler = new DBSQLiteHandler6(this.mContext);
        wordsListDB = (ArrayList<Word>) wordsList;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching, since RecyclerView attaches rows itself; the parent only
        // supplies layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_mirutina, parent, false);
        ItemsViewHolder mh = new ItemsViewHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(final ItemsViewHolder holder, int position) {
        final Word word = wordsList.get(position);

        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());

        //Asignamos la imagen a gifImageView
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            // getGif() gives the asset path; the full file is read into bytes, set on the view and
            // animated, and the stream is closed by try-with-resources. A failed open or read sets
            // nothing, so the view keeps whatever its last bind gave it.
            byte[] bytes  = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(bytes );
            holder.gif.startAnimation();
        } catch (IOException e) {
            //Se puede ampliar el manejo de esta excepcion
        }

        //Marcamos las palabras que ya están en favoritas
        if(checkFavouriteItem(word)){
            // Saved word: the icon, the "filled" tag and starred true are set together so the
            // click handler's test sends the next click to removal.
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            drawable.setBounds(0,0,24,24);
            holder.imgButtonFavourite.setBackground(drawable);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        }else{
            // Unsaved word: the "empty" tag and starred false together are the only bound state
            // that lets a click add.
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            drawable.setBounds(0,0,24,24);
            holder.imgButtonFavourite.setBackground(drawable);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        // Follows the current wordsList, including one set by setFilter.
        return wordsList.size();
    }

    /**
     * Non-static inner class so its handlers can use the adapter's wordsList, dbHandler and
     * notifyDataSetChanged.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtViewWord, txtViewPOS, txtViewIcon;
        ImageButton imgButtonFavourite;
        CardView cardView;
        boolean starred = false;
        GifImageView gif;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            txtViewWord = (TextView) itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) itemView.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) itemView.findViewById(R.id.gifImageView);
            itemView.setOnClickListener(this);
            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An add needs both the tag to read "empty" and starred to be false. starred
                    // is kept per holder and set on bind to match the row's saved state.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && (!starred))
                    {

                        // Position is resolved at click time, so the added word is the one
                        // currently at this row.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable drawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        drawable.setBounds(0,0,24,24);
                        imgButtonFavourite.setBackground(drawable);
                        // A duration of 0 is Snackbar.LENGTH_SHORT. After the undo action, the
                        // rebind sets the tag back to "empty".
                        Snackbar.make(v, R.string.addToRoutine, 0).setAction(R.string.eliminar, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // starred stays true as well after the undo, until
                                // notifyDataSetChanged rebinds the rows and recomputes it from the
                                // database.
                                dbHandler.removeWord(addedWord);
                                Drawable drawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                                drawable.setBounds(0,0,24,24);
                                imgButtonFavourite.setBackground(drawable);
                                notifyDataSetChanged();
                            }
                        }).show();
                    }
                    else
                    {
                        // Handles every click that fails the add test and removes the word at the
                        // holder's current position.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable drawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        drawable.setBounds(0,0,24,24);
                        imgButtonFavourite.setBackground(drawable);
                    }
                    // Flips after either branch, so an add ends with starred true and a removal
                    // with false. Example: "empty"/false, then a click adds and ends
                    // "filled"/true; another click removes and ends "empty"/false.
                    starred^=true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // A null listener means the tap is ignored; otherwise it receives the holder's current
            // adapter position.
            if (clickListener != null)
            {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    /**
     * Matching uses the getWord() string resource id only; a null list from getWords() gives
     * false.
     */
    public boolean checkFavouriteItem(Word checkWord) {
        boolean check = false;
        // Reads all saved words on each call, which means once per row bind, then scans them until
        // the first match.
        List<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word word1 : words) {
                if (word1.getWord() == checkWord.getWord()) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * Sets the static field, so every RecyclerAdapter3 instance starts using this listener.
     */
    public void setListener(ClickListener ClickListener) {
        this.clickListener = ClickListener;
    }

    /**
     * Uses the given list reference directly and redraws every row; wordsListDB keeps the
     * constructor's list.
     */
    public void setFilter(List<Word> wordList2) {
        this.wordsList = wordList2;
        notifyDataSetChanged();
    }
}
