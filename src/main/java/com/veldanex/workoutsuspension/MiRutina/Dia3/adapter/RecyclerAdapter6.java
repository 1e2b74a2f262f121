/*
 * Displays Word items as rows with two texts, a GIF loaded from the app's assets, and a button
 * that saves or unsaves the item in the DBSQLiteHandler3 database. When a row is bound, a database
 * lookup decides the button's icon, the "filled" or "empty" tag and the holder's starred flag. The
 * button's click handler uses the tag and the flag to choose an add or a removal, and the add
 * offers an undo through a Snackbar. Row taps are handed to a ClickListener kept in a static
 * field. setFilter changes which list is shown.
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
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter6 extends RecyclerView.Adapter<RecyclerAdapter6.ItemsViewHolder> {

    public List<Word> favouriteWords = new ArrayList<>();
    SharedPreference3 mSharedPreference;
    int mPreviousPosition = -1;
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    /**
     * Static field: whichever instance calls setListener last sets the listener for rows of all
     * instances of this class.
     */
    static ClickListener clickListener;
    /**
     * The list being displayed. getItemCount, binding and both button handlers index into it, and
     * only setFilter replaces it.
     */
    private java.util.List<Word> wordsList;
    Context mContext;
    DBSQLiteHandler3 dbHandler;

    public RecyclerAdapter6(Context mContext, List<Word> wordList) {
        this.wordsList = wordList;
        this.mContext = mContext;
        dbHandler = new DBSQLiteHandler3(mContext);
        // Keeps the original list after setFilter changes wordsList; it throws ClassCastException
        // unless wordList is an ArrayList.
        wordsListDB = (ArrayList<Word>) wordList;
    }

    @Override
    public RecyclerAdapter6.ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);
        RecyclerAdapter6.ItemsViewHolder itemViewHolder = new RecyclerAdapter6.ItemsViewHolder(view);

        return itemViewHolder;
    }

    /**
     * Each visible row passes through here, and all of them do again after notifyDataSetChanged,
     * which is how a recycled holder gets its tag and starred flag reset from the database.
     */
    @Override
    public void onBindViewHolder(RecyclerAdapter6.ItemsViewHolder holder, int position) {
        final Word item = wordsList.get(position);

        holder.txtViewWord.setText(wordsList.get(position).getWord());
        holder.txtViewPOS.setText(wordsList.get(position).getPartOfSpeech());

        // Opens the gif value as an asset path and hands all of its bytes to the GifImageView. An
        // IOException is caught and ignored, so the button below is still set.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] bytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException e) {
        }


        // Example: for a word already saved, the icon is ic_delete, the tag "filled" and starred
        // true, so the next button click removes the word. For an unsaved word it is ic_add,
        // "empty" and false, so the next click adds it.
        if (checkFavouriteItem(item)) {
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            img.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(img);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;

        } else {
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            img.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(img);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }

    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    /**
     * Each call loads the whole saved list from the database and stops at the first matching word.
     * A null list is treated as no match.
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

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public void setListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * wordsListDB keeps the constructor's list, and notifyDataSetChanged rebinds all visible rows
     * from filterdNames.
     */
    public void setFilter(java.util.List<Word> filterdNames) {
        this.wordsList = filterdNames;
        notifyDataSetChanged();
    }


    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewWord;
        TextView txtViewPOS;
        TextView txtViewIcon;
        CardView cardView;
        ImageButton imgButtonFavourite;
        GifImageView gif;
        boolean starred = false;


        public ItemsViewHolder(View itemView) {
            super(itemView);

            txtViewWord = (TextView) itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) itemView.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) itemView.findViewById(R.id.gifImageView);

            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // An add happens only for tag "empty" together with starred false; every other
                    // combination goes to removal.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred) {
                        // The row's current adapter position selects the word from wordsList.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);

                        // The action removes addedWord, the word captured when it was added.
                        Snackbar mSnackbar = Snackbar.make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dbHandler.removeWord(addedWord);
                                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                                        img.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(img);
                                        // Only the icon is reset directly. The rebind from
                                        // notifyDataSetChanged restores the tag and starred from
                                        // the database.
                                        notifyDataSetChanged();

                                    }
                                });
                        mSnackbar.show();

                    } else {
                        // Removes the word at the row's current position and sets the tag to
                        // "empty", so the next click adds it again.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);
                    }
                    // Flips on every click regardless of branch; each rebind of this holder sets
                    // it to match the row's saved state.
                    starred = !starred;

                }
            });

        }

        /**
         * Sends a tap on the row to the shared listener with the row's adapter position; with no
         * listener set, nothing happens.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

}
