/*
 * Feeds a RecyclerView with rows for a list of Word items, each showing the word's text, its part
 * of speech and an animated GIF read from the app's assets. On every bind the adapter asks the
 * DBSQLiteHandler5 store for its saved words and marks the row's button as saved or not. It keeps
 * that state both in the button's tag and in the holder's starred flag. Pressing the button adds
 * the word to the store with a Snackbar that can undo it, or removes it when it is already saved.
 * Row taps go to one static ClickListener shared by every RecyclerAdapter3, and setFilter swaps
 * the shown list.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia5.adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler5;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter3 extends RecyclerView.Adapter<RecyclerAdapter3.ItemsViewHolder> {

    public List<Word> favouriteWords = new ArrayList<>();
    int mPreviousPosition = -1;
    /**
     * Rows are read from this list by position; setFilter replaces it, so positions refer to the
     * list last given.
     */
    private List<Word> wordsList;
    /**
     * Set in the constructor to the same list object as wordsList, since the cast copies nothing;
     * setFilter does not update it, so after filtering it still holds the first list.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    Context mContext;
    SharedPreference5 mSharedPreference;
    /**
     * Store of saved words, built once per adapter and read again on each bind through
     * checkFavouriteItem.
     */
    DBSQLiteHandler5 dbHandler;

    /**
     * The words argument must be an ArrayList at runtime, or the cast below throws
     * ClassCastException.
     */
    public RecyclerAdapter3(Context context, List<Word> words) {
        this.wordsList = words;
        mContext = context;

        dbHandler = new DBSQLiteHandler5(mContext);
        wordsListDB = (ArrayList<Word>) words;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_mirutina, parent, false);
        return new ItemsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemsViewHolder holder, int position) {

        final Word words = wordsList.get(position);

        holder.txtViewWord.setText(words.getWord());
        holder.txtViewPOS.setText(words.getPartOfSpeech());
        // The asset path comes from getGif() and try-with-resources closes the stream; on an
        // IOException nothing is set, so the GifImageView keeps whatever bytes it held before.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            // The whole GIF is read into memory on each bind, on the UI thread.
            byte[] imageData = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(imageData);
            holder.gif.startAnimation();
        } catch (IOException e) {
        }


        //Si el elemento del array coincide con el de la bbdd
        if (checkFavouriteItem(words)) {
            // Both branches set the icon, the tag and starred, so a recycled holder does not carry
            // over the saved state of the row it showed before.
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            img.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(img);
            // The button's click handler reads this tag, and "filled" sends the next press to the
            // remove branch.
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

    public boolean checkFavouriteItem(Word checkWord) {
        boolean check = false;
        // Fetched anew on each call, which means on each bind, then scanned in order; an empty
        // list gives false.
        List<Word> wordss = dbHandler.getWords();
        if (wordss != null) {
            for (Word ww : wordss) {
                // The match is on the word's string resource id only (==), and a null list from the
                // handler gives false.
                if (ww.getWord() == checkWord.getWord()) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }


    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        TextView txtViewIcon;
        TextView txtViewPOS;
        TextView txtViewWord;
        ImageButton imgButtonFavourite;
        /**
         * Set with the tag by onBindViewHolder and flipped by each press of the favourite button.
         */
        boolean starred = false;
        GifImageView gif;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in list_row_mirutina, or findViewById returns null and the
            // first bind that uses the view throws.
            txtViewWord = (TextView) itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) itemView.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) itemView.findViewById(R.id.gifImageView);


            // A tap anywhere on the row goes to onClick below; the favourite button gets its own
            // listener next.
            itemView.setOnClickListener(this);


            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    //Si el tag es empty y Star no está rellenada llamo al método que añade un item a la rutina.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred) {
                        // getAdapterPosition gives the row's position at the time of the press,
                        // not at bind time.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);

                        //Snackbar con la opción de eliminarlo de nuevo
                        Snackbar.make(view, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The word that was added is removed, even if the row has
                                        // moved since.
                                        dbHandler.removeWord(addedWord);
                                        Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                        img.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(img);
                                        // The undo does not reset the tag or starred itself; this
                                        // full rebind makes onBindViewHolder set them again from
                                        // the store, where the word is now gone.
                                        notifyDataSetChanged();
                                    }
                                }).show();
                    }
                    //En caso contrario lo borro de la bbdd.
                    else {
                        // Runs whenever the tag is not "empty" or starred is true, and removes the
                        // word at the row's current position.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);
                    }
                    // The flag flips on every click, whichever branch ran. onBindViewHolder sets
                    // it to match the row's saved state (true with "filled", false with "empty").
                    starred = !starred;
                }
            });

        }

        @Override
        public void onClick(View v) {
            // clickListener is static and null until setListener is called, and until then row
            // taps do nothing.
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the tap arrives while
                // the row is being removed.
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }

    }

    //////////CLICK LISTENER//////////////
    static ClickListener clickListener;

    /**
     * Callback for row taps, given the tapped view and the row's adapter position.
     */
    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * Writes the static field, so the last listener set on any RecyclerAdapter3 serves every
     * instance.
     */
    public void setListener(ClickListener click) {
        RecyclerAdapter3.clickListener = click;
    }


    /**
     * Keeps a reference to newList without copying it and redraws all rows; wordsListDB is left
     * unchanged.
     */
    public void setFilter(List<Word> newList) {
        wordsList = newList;
        notifyDataSetChanged();
    }
}
