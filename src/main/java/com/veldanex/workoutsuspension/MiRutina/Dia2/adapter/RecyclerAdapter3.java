/*
 * Presents Word entries as cards with two text lines, a gif read from the assets and a button that
 * stores the word in, or deletes it from, the DBSQLiteHandler2 database. Binding asks
 * checkFavouriteItem, a scan over all stored words, which icon, tag and starred value the row's
 * button gets. A tap on the button checks the tag and starred to call addWord or removeWord, then
 * flips both. An add is followed by a Snackbar whose action deletes the word again. setFilter
 * replaces the displayed list, and row taps are forwarded to a ClickListener held statically.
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

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter3 extends RecyclerView.Adapter<RecyclerAdapter3.ItemsViewHolder> {


    /**
     * Rows are bound from this list. It is the constructor's list until setFilter puts another in
     * its place, and positions always index the current one.
     */
    private List<Word> wordsList;
    /**
     * Static field, so every RecyclerAdapter3 instance shares one listener, and the last
     * setListener call on any instance wins.
     */
    static ClickListener clickListener;
    Context mContext;
    DBSQLiteHandler2 dbHandler;
    SharedPreference2 mSharedPreference;
    public List<Word> favouriteWords = new ArrayList<>();
    int mPreviousPosition = -1;

    /**
     * Stays pointed at the constructor's list even after setFilter changes wordsList.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();


    /**
     * Builds the DBSQLiteHandler2 used for the lookups and toggles. The words argument has to be
     * an ArrayList at runtime, otherwise the cast below throws ClassCastException.
     */
    public RecyclerAdapter3(Context context, List<Word> words) {
        this.wordsList = words;
        this.mContext = context;
        dbHandler = new DBSQLiteHandler2(mContext);

        // Aliases the same object as wordsList; no copy is made.
        this.wordsListDB = (ArrayList<Word>) words;
    }


    /**
     * All rows share one layout, and viewType plays no part. attachToRoot is false because
     * RecyclerView attaches the row.
     */
    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_row_mirutina, viewGroup, false);


        return new ItemsViewHolder(view);
    }


    /**
     * Binds position i into a possibly reused holder. The favourite state is looked up fresh, so
     * the tag and starred flag always match this row's stored state and not an earlier one's.
     */
    @Override
    public void onBindViewHolder(final ItemsViewHolder holder, int i) {

        final Word word = wordsList.get(i);
        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());

        // Gif
        byte[] bytes;
        // Loads the whole asset named by getGif into bytes for the GifImageView and starts the
        // animation. The stream is closed by try-with-resources, and a read failure only skips
        // this step.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(i).getGif())) {
            bytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();

        } catch (IOException e) {
        }

        // For a stored word, the button gets ic_delete, tag "filled" and starred true, so tapping
        // it removes the word. Otherwise it gets ic_add, "empty" and false, so tapping it adds the
        // word.
        if (checkFavouriteItem(word)) {
            Drawable myFabSrc = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            myFabSrc.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(myFabSrc);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;

        } else {

            Drawable myFabSrc = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            myFabSrc.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(myFabSrc);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;


        }

    }

    /**
     * Tracks the current wordsList, so the count follows setFilter.
     */
    @Override
    public int getItemCount() {
        return wordsList.size();
    }


    /**
     * Inner class, so its listeners use this adapter's wordsList, dbHandler and
     * notifyDataSetChanged directly.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewIcon;
        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;
        CardView cardView;
        GifImageView gif;
        /**
         * Flips on every click of the button, whichever branch runs. onBindViewHolder sets it to
         * match the row's saved state: true with "filled", false with "empty".
         */
        boolean starred = false;


        public ItemsViewHolder(View view) {
            super(view);
            this.txtViewWord = (TextView) view.findViewById(R.id.txtView_Word);
            this.txtViewPOS = (TextView) view.findViewById(R.id.txtView_PartOfSpeech);
            this.imgButtonFavourite = (ImageButton) view.findViewById(R.id.imgButton_Favourite);
            this.gif = (GifImageView) view.findViewById(R.id.gifImageView);
            // A tap on the row reaches onClick below. The favourite button is given its own
            // handler next.
            view.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View favImgV) {

                    // Adding requires both the "empty" tag and starred false; everything else
                    // removes. E.g. "empty" and false: tap 1 adds and leaves "filled" and true,
                    // then tap 2 removes.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && starred == false) {

                        // The position is taken at tap time so that it refers to the row now on
                        // screen. Keeping the word in a final local lets the Snackbar action
                        // remove the same entry.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable myFabSrc = ResourcesCompat.getDrawable(favImgV.getResources(), R.drawable.ic_delete, null);
                        myFabSrc.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(myFabSrc);

                        // The Snackbar action removes the word that was added and restores the add
                        // icon. The rebind sets the tag back to "empty".
                        Snackbar.make(favImgV, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dbHandler.removeWord(addedWord);
                                        Drawable myFabSrc = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                        myFabSrc.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(myFabSrc);
                                        notifyDataSetChanged();
                                    }
                                }).show();


                    } else {

                        // Deletes the current row's word and updates only this button, with no
                        // Snackbar and no rebind.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable myFabSrc = ResourcesCompat.getDrawable(favImgV.getResources(), R.drawable.ic_add, null);
                        myFabSrc.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(myFabSrc);

                    }
                    starred = !starred;
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Forwards the tap only once setListener has given a listener, passing the current
            // adapter position.
            if (clickListener != null) {
                clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }

    public boolean checkFavouriteItem(Word checkWord) {
        boolean check = false;
        // Reads all stored words on each call, which happens once for every bound row.
        List<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word cn : words) {
                // getWord returns a string resource id, so == compares the ids' values. An empty or
                // null result from getWords returns false.
                if (cn.getWord() == checkWord.getWord()) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    /**
     * Sets the static field, which all instances of this class share.
     */
    public void setListener(ClickListener clickListener) {
        RecyclerAdapter3.clickListener = clickListener;
    }

    /**
     * Lets the caller handle a row tap, given the row's view and adapter position.
     */
    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * Swaps in the given list by reference and rebinds every row, which repeats the database
     * lookup for each visible row.
     */
    public void setFilter(List<Word> filterList) {
        wordsList = filterList;
        notifyDataSetChanged();
    }


}
