/*
 * Shows a list of Word rows, each with two lines of text, an animated GIF read from the app's
 * assets, and a button that adds the word to or removes it from a store handled by
 * DBSQLiteHandler4. onBindViewHolder fills a holder from the current list. It then asks
 * checkFavouriteItem whether the word is stored and sets the button's icon, tag and starred flag
 * to match. The button's listener reads that tag and flag to choose between removing and adding,
 * writes to the same store, and offers an undo Snackbar after an add. Row taps go to one
 * statically held ClickListener, and setFilter swaps the shown list and redraws every row.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia4.adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler4;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter4 extends RecyclerView.Adapter<RecyclerAdapter4.ItemsViewHolder> {

    SharedPreference4 mSharedPreference;

    Context mContext;

    /**
     * Static, so one listener serves every instance of this adapter class. Calling setListener on
     * any instance replaces it for all of them, and it stays set until it is replaced.
     */
    static ClickListener clickListener;

    public List<Word> favouriteWords = new ArrayList<>();

    int mPreviousPosition = -1;

    /**
     * The list now shown. getItemCount, binding and both click handlers index into it by position,
     * and setFilter replaces it.
     */
    private List<Word> wordsList;

    public ArrayList<Word> wordsListDB = new ArrayList<>();

    /**
     * Created once per adapter from the given Context. Binding reads through it and the favourite
     * button writes through it.
     */
    DBSQLiteHandler4 dbHandler;

    /**
     * itemsList must be an ArrayList, or the cast below throws ClassCastException. Both list
     * fields then refer to the same object until setFilter points wordsList at another list.
     */
    public RecyclerAdapter4(Context context, List<Word> itemsList) {
        wordsList = itemsList;
        mContext = context;
        dbHandler = new DBSQLiteHandler4(mContext);
        wordsListDB = (ArrayList<Word>) itemsList;
    }

    @Override
    public RecyclerAdapter4.ItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent supplies the layout params, but the row is not attached (false), since
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_mirutina, viewGroup, false);
        return new ItemsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter4.ItemsViewHolder itemsViewHolder, final int i) {

        Word currentWord = wordsList.get(i);

        itemsViewHolder.txtViewWord.setText((currentWord).getWord());
        itemsViewHolder.txtViewPOS.setText((currentWord).getPartOfSpeech());


        // The asset path comes from getGif(), and try-with-resources closes the stream whether
        // reading succeeds or throws. An IOException is caught and dropped, so the favourite state
        // below is still bound.
        try (InputStream inputStream = mContext.getAssets().open(wordsList.get(i).getGif())) {
            byte[] icon;
            // The whole GIF is read into memory before the bytes go to the view, which then starts
            // animating.
            icon = IOUtils.toByteArray(inputStream);
            itemsViewHolder.gif.setBytes(icon);
            itemsViewHolder.gif.startAnimation();
        } catch (IOException e) {
        }


        // The store is queried on every bind. The icon, tag and starred flag are set together so
        // the button listener sees one consistent state, even on a recycled holder. Example: a
        // stored word gets ic_delete, tag "filled" and starred true.
        if (checkFavouriteItem(currentWord)) {
            final Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            img.setBounds(0, 0, 24, 24);
            itemsViewHolder.imgButtonFavourite.setBackground(img);
            itemsViewHolder.imgButtonFavourite.setTag("filled");
            itemsViewHolder.starred = true;
        } else {
            final Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            img.setBounds(0, 0, 24, 24);
            itemsViewHolder.imgButtonFavourite.setBackground(img);
            itemsViewHolder.imgButtonFavourite.setTag("empty");
            itemsViewHolder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        // Counts whatever list setFilter last set, so an empty list shows no rows.
        return wordsList.size();
    }

    /**
     * An inner, non-static class, so each holder reaches the adapter's dbHandler, wordsList and
     * notifyDataSetChanged.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewIcon;

        CardView cardView;

        GifImageView gif;

        TextView txtViewWord, txtViewPOS;
        ImageButton imgButtonFavourite;

        /**
         * Tracks the tag. It is true when the bound word is stored, is set by onBindViewHolder,
         * and is flipped by every favourite click.
         */
        boolean starred = false;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            txtViewWord = itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = itemView.findViewById(R.id.imgButton_Favourite);
            gif = itemView.findViewById(R.id.gifImageView);

            // Taps on the row go to onClick below. The favourite button has its own listener, so
            // its taps are handled there instead.
            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // Removes when the tag is anything but "empty", or when starred is true.
                    // starred flips on every click on this holder and is set again on rebind, so
                    // a recycled holder starts from the new word's saved state.
                    if (!imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") || starred) {
                        // The word is looked up by the holder's current adapter position, so it
                        // matches the row as now laid out, not the position it had at bind time.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));

                        imgButtonFavourite.setTag("empty");
                        final Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);

                    } else {
                        // Held in a final local so the undo action removes this exact word, even
                        // if the holder is later bound to another row.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);

                        imgButtonFavourite.setTag("filled");
                        final Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);
                        // The Snackbar is anchored on the clicked button and shows for
                        // LENGTH_LONG. Its action is the undo below.
                        Snackbar.make(view, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Undo runs while the Snackbar is visible. It removes the
                                        // word that was added and resets the icon, and the rebind
                                        // resets the tag and starred.
                                        dbHandler.removeWord(addedWord);
                                        final Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                                        img.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(img);
                                        // Rebinds every row, not just this one, so each row reads
                                        // the store again.
                                        notifyDataSetChanged();
                                    }
                                }).show();
                    }

                    // Runs after either branch. Example: an unstored word binds with starred
                    // false; the first click adds it and sets true, and a second click removes it
                    // and sets false.
                    starred = !starred;

                }
            });
        }

        @Override
        public void onClick(View v) {
            // Taps made before setListener is called are dropped.
            if (clickListener != null) {
                // Passes the current adapter position, which indexes wordsList as setFilter last
                // set it.
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }

    }

    /**
     * Loads every stored word on each call, so binding a row costs one full read of storage. Words
     * match on their getWord() string resource id, compared with ==. A null result from storage
     * counts as not favourite.
     */
    public boolean checkFavouriteItem(Word checkItem) {
        ArrayList<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word object : words) {
                if (object.getWord() == checkItem.getWord()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(RecyclerAdapter4.ClickListener clickListener) {
        // Passing null turns row taps off, since onClick checks for null.
        RecyclerAdapter4.clickListener = clickListener;
    }

    public interface ClickListener {
        /**
         * position is the adapter position, an index into the list now shown.
         */
        void itemClicked(View view, int position);
    }

    /**
     * Replaces only wordsList, and wordsListDB keeps the constructor's list. notifyDataSetChanged
     * redraws all rows, so each one is checked against the store again.
     */
    public void setFilter(List<Word> listItem) {
        wordsList = listItem;
        notifyDataSetChanged();
    }
}
