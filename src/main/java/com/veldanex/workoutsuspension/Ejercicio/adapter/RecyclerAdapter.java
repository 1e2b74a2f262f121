/*
 * Shows a list of Word items as cards, each with its text, part of speech, a GIF read from the
 * app's assets and a star button backed by the favourites database in DBSQLiteHandler.
 * onBindViewHolder fills each holder and asks checkFavouriteItem whether to draw the star filled;
 * checkFavouriteItem reads every stored word. The holder's star click then adds or removes the
 * word in the database and redraws the star itself. A Snackbar offers to undo an add, and row taps
 * go to one static ClickListener set by setListener.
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
import com.veldanex.workoutsuspension.Ejercicio.model.Word;
import com.veldanex.workoutsuspension.Ejercicio.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Rows come straight from wordsList, which this class never changes; the database only decides
 * each star's look, so the list's length and order never depend on what is stored.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemsViewHolder>{

    private List<Word> wordsList;
    public List<Word> favouriteWords = new ArrayList<>();
    Context mContext;
    int mPreviousPosition = -1;
    SharedPreference mSharedPreference;
    /**
     * Created once in the constructor and shared by every holder's star click and by each bind
     * through checkFavouriteItem.
     */
    DBSQLiteHandler dbHandler;
    public ArrayList<Word> wordsListDB = new ArrayList<>();

    /**
     * Static, so one listener is shared by every RecyclerAdapter instance: calling setListener on
     * any adapter replaces the target for all of them.
     */
    static ClickListener clickListener;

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
         * Per holder, not per word: onBindViewHolder sets it to match the row's saved state (true
         * with "filled", false with "empty"), and each click flips it.
         */
        boolean starred = false;
        GifImageView gif;

        /**
         * The views of list_row are looked up once per holder. The star handler reads wordsList
         * and dbHandler from the enclosing adapter at click time, so it acts on whatever row the
         * holder is bound to then.
         */
        public ItemsViewHolder(View view) {

            super(view);
            cardView = (CardView) view.findViewById(R.id.cardViewID);
            txtViewWord = (TextView) view.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) view.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) view.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) view.findViewById(R.id.gifImageView);
            view.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {


                        // Adds only when both the tag reads "empty" and the flag is false; any
                        // other combination removes; onBindViewHolder sets the flag in step
                        // with the tag, so a freshly bound row acts as its tag says.
                        if ((imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty")) && !starred) {

                            // Read at the holder's current adapter position and kept in a final
                            // local so the undo action can refer to it later.
                            final Word addedWord = wordsList.get(getAdapterPosition());
                            dbHandler.addWord(addedWord);
                            imgButtonFavourite.setTag("filled");
                            final Drawable filled = ResourcesCompat.getDrawable(v.getResources(), R.drawable.press, null);
                            filled.setBounds(0, 0, 24, 24);
                            imgButtonFavourite.setBackground(filled);

                            Snackbar snackbar = Snackbar.make(v, R.string.addToFavorites, Snackbar.LENGTH_LONG).setAction(R.string.eliminar, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Removes the word that was added, whatever row the holder
                                    // shows by then. The rows are then rebound, so the tag goes
                                    // back to "empty".
                                    dbHandler.removeWord(addedWord);
                                    final Drawable pres = ResourcesCompat.getDrawable(view.getResources(), R.drawable.pres, null);
                                    pres.setBounds(0, 0, 24, 24);
                                    imgButtonFavourite.setBackground(pres);
                                    notifyDataSetChanged();
                                }

                            });

                            snackbar.show();

                        } else {

                            // Removal reads the word at the holder's current position. Setting the
                            // tag back to "empty" lets the next click on this row add it again.
                            dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                            imgButtonFavourite.setTag("empty");
                            final Drawable pres = ResourcesCompat.getDrawable(v.getResources(), R.drawable.pres, null);
                            pres.setBounds(0, 0, 24, 24);
                            imgButtonFavourite.setBackground(pres);

                        }
                        // Flipped in both branches, so after one click on a freshly bound row the
                        // flag again agrees with the tag just set: false becomes true alongside
                        // "filled", and true becomes false alongside "empty".
                        starred = !starred;


                }

            });

        }


        /**
         * Reports the holder's position at tap time, not the position it was bound with; with no
         * listener set, the tap does nothing.
         */
        @Override
        public void onClick(View v) {

            if(clickListener != null){

                clickListener.itemClicked(v, getAdapterPosition());

            }

        }


    }

    /**
     * The cast makes wordsListDB the very same list object as wordsList, not a copy, so the caller
     * must pass an ArrayList or construction fails with ClassCastException.
     */
    public RecyclerAdapter(Context context,List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;
        dbHandler = new DBSQLiteHandler(mContext);
        wordsListDB = (ArrayList<Word>) wordsList;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);

        return new ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        final Word word = wordsList.get(position);


        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());


        // The file named by getGif() is read whole into memory and handed to the GIF view;
        // try-with-resources closes the stream either way. If the asset can't be opened or read,
        // the exception is dropped and binding goes on to the star state.
        try (InputStream inputStream =
                mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte [] bytes = IOUtils.toByteArray(inputStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();


        } catch (IOException e) {

        }

        // Both branches set the drawable, tag and flag together because a recycled holder still
        // carries the previous row's values, and the click handler tests tag and flag at once.
        if(checkFavouriteItem(word)){

            Drawable starFilled = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.press, null);
            starFilled.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(starFilled);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        }
        else{

            Drawable starEmpty = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.pres, null);
            starEmpty.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(starEmpty);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }


    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    // True if a word with the same string resource id is stored in the favourites database
    public boolean checkFavouriteItem(Word checkWord) {

        boolean check = false;
        // Queries the database on every call, and onBindViewHolder calls this once per bind, so
        // each bind reads all stored favourites.
        ArrayList<Word> words = dbHandler.getWords();

        if (words != null) {
            for (Word w : words) {
                // The loop doesn't stop at a match. Any single match makes the result true, while
                // an empty or null result gives false.
                if (w.getWord() == checkWord.getWord()) {
                    check = true;

                }
            }

        }
        return check;

    }

    public void setListener(RecyclerAdapter.ClickListener clickListener){

        RecyclerAdapter.clickListener = clickListener;

    }



}
