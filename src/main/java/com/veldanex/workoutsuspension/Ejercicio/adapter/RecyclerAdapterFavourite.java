/*
 * Shows the stored favourite words as the same list_row cards, with text, part of speech, a GIF
 * loaded from assets and a star button. Binding draws each star from checkFavouriteItem, which
 * scans the whole favourites table through DBSQLiteHandler. In its removing branch a star click
 * deletes the word from the database and also takes its row out of wordsList and the RecyclerView.
 * The adding branch stores the word and offers an undo Snackbar. Row taps go to a static
 * ClickListener, which setListener fills with a FavouriteListActivity.
 */
package com.veldanex.workoutsuspension.Ejercicio.adapter;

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
import com.veldanex.workoutsuspension.Ejercicio.favouriteList.FavouriteListActivity;
import com.veldanex.workoutsuspension.Ejercicio.model.Word;
import com.veldanex.workoutsuspension.Ejercicio.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapterFavourite extends RecyclerView.Adapter<RecyclerAdapterFavourite.ItemsViewHolder> {

    /**
     * Kept as given, not copied, so the removals in the star handler shrink the caller's list as
     * well.
     */
    private List<Word> wordsList;
    public List<Word> favouriteWords = new ArrayList<>();
    Context mContext;
    int mPreviousPosition = -1;
    DBSQLiteHandler dbHandler;
    /**
     * Static, so one listener is shared by every instance of this class.
     */
    static RecyclerAdapterFavourite.ClickListener clickListener;

    public interface ClickListener {

        void itemClicked(View view, int position);

    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;
        TextView txtViewIcon;
        CardView cardView;
        /**
         * Changed only by the star clicks below, flipped once for each click that gets past the
         * position check.
         */
        boolean starred = false;
        GifImageView gif;

        public ItemsViewHolder(View view) {

            super(view);
            txtViewWord = (TextView) view.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) view.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) view.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) view.findViewById(R.id.gifImageView);
            view.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {


                    // Adds only when the tag reads "empty" and the flag is false; every other
                    // combination goes to removal.
                    if ((imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty")) && !starred) {

                        // The word at the holder's current position is stored; the row stays in
                        // the list and only its star changes.
                        dbHandler.addWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("filled");
                        final Drawable filled = ResourcesCompat.getDrawable(v.getResources(), R.drawable.press, null);
                        filled.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(filled);

                        Snackbar snackbar = Snackbar.make(v, R.string.addToFavorites, Snackbar.LENGTH_LONG).setAction(R.string.eliminar, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Undo looks the word up again from the holder's position at the
                                // time the action is tapped, then only redraws the star; the tag
                                // is left as set above.
                                dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                                final Drawable pres = ResourcesCompat.getDrawable(view.getResources(), R.drawable.pres, null);
                                pres.setBounds(0, 0, 24, 24);
                                imgButtonFavourite.setBackground(pres);
                            }

                        });

                        snackbar.show();

                    } else {

                        // Position is read once: after notifyItemRemoved the holder no longer has an adapter position
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The word is deleted from the database and the list, then the removal is
                        // announced. For example, with [A, B, C] and a click on B at position 1,
                        // the list becomes [A, C] and C moves to position 1.
                        dbHandler.removeWord(wordsList.get(position));
                        wordsList.remove(position);
                        notifyItemRemoved(position);
                        //Se usa el método notifyItemRangeChanged para indicar que cambian los índices
                        // cuando se elimina del contenedor original
                        notifyItemRangeChanged(position, wordsList.size());
                        imgButtonFavourite.setTag("empty");
                        final Drawable pres = ResourcesCompat.getDrawable(v.getResources(), R.drawable.pres, null);
                        pres.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(pres);

                    }
                    // Flipped whichever branch ran, including after a removal; the early return
                    // for NO_POSITION skips this flip.
                    starred = !starred;


                }

            });

        }


        @Override
        public void onClick(View v) {

            if(clickListener != null){

                // Sends the holder's position at tap time to the static listener; nothing happens
                // if none is set.
                clickListener.itemClicked(v, getAdapterPosition());

            }

        }


    }

    /**
     * No cast is made here, so any List is accepted, but it must support remove(int) for the star
     * handler to delete rows.
     */
    public RecyclerAdapterFavourite(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;
        dbHandler = new DBSQLiteHandler(mContext);
    }

    @Override
    public RecyclerAdapterFavourite.ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);

        return new RecyclerAdapterFavourite.ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterFavourite.ItemsViewHolder holder, int position) {
        final Word word = wordsList.get(position);


        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());

        // The file named by getGif() is read whole into the GIF view, and a failure to open or
        // read it is ignored, so the row still gets its text and star.
        try (InputStream inputStream =
                mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte [] bytes = IOUtils.toByteArray(inputStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException e) {
        }


        // Sets the drawable and tag from the database but leaves starred untouched, so on a
        // recycled holder the add test in the click handler also depends on that holder's earlier
        // clicks.
        if(checkFavouriteItem(word)){

           Drawable starFilled = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.press, null);
            starFilled.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(starFilled);
            holder.imgButtonFavourite.setTag("filled");
        }
        else{

            Drawable starEmpty = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.pres, null);
            starEmpty.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(starEmpty);
            holder.imgButtonFavourite.setTag("empty");
        }


    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    // True if a word with the same string resource id is stored in the favourites database
    public boolean checkFavouriteItem(Word checkWord) {

        boolean check = false;
        // Reads all stored favourites on each call, and each bind calls it once.
        ArrayList<Word> words = dbHandler.getWords();

        if (words != null) {
            for (Word w : words) {
                // Any single match makes the result true; an empty or null result from the
                // database gives false.
                if (w.getWord() == checkWord.getWord()) {
                    check = true;

                }
            }

        }
        return check;

    }

    /**
     * The field's type means FavouriteListActivity must implement
     * RecyclerAdapterFavourite.ClickListener for this assignment to compile; setting it replaces
     * the listener for every instance.
     */
    public void setListener(FavouriteListActivity clickListener){

        RecyclerAdapterFavourite.clickListener = clickListener;

    }



}
