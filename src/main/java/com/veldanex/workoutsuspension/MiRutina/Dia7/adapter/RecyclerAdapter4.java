/*
 * Shows a list of Word items as rows with a title, a part-of-speech label, an animated GIF read
 * from the app's assets, and a button that adds the row's word to the favourites store kept by
 * DBSQLiteHandler7 or removes it. onBindViewHolder fills each recycled row and calls
 * checkFavouriteItem, which reads the stored words from the database, to choose between the delete
 * icon and the add icon. Each ItemsViewHolder keeps the button state in two places, the view tag
 * ("filled" or "empty") and the starred flag. Its click handler writes to the database first and
 * then changes the icon in place without a rebind. Row taps go to one static ClickListener shared
 * by every RecyclerAdapter4, set through setListener, and setFilter swaps the list and redraws.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia7.adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler7;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter4 extends RecyclerView.Adapter<RecyclerAdapter4.ItemsViewHolder>
{
    /**
     * The list the rows are drawn from; positions given to onBindViewHolder and to the click
     * handlers index into it, and setFilter replaces it.
     */
    private List<Word> wordsList;
    Context mContext;
    SharedPreference7 mSharedPreference;
    public List<Word> favouriteWords = new ArrayList<>();
    /**
     * Static, so one listener is shared by all RecyclerAdapter4 instances and the last setListener
     * call wins; while it is null, row taps are ignored.
     */
    static ClickListener clickListener;
    /**
     * Created per adapter from the context; every favourite check, add and remove goes through it.
     */
    DBSQLiteHandler7 dbHandler;
    int mPreviousPosition = -1;
    /**
     * Refers to the same list object passed to the constructor, not a copy; setFilter does not
     * touch it, so after filtering it still holds the constructor's list.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();

    /**
     * The wordsList argument must be an ArrayList at runtime, or the cast below throws
     * ClassCastException.
     */
    public RecyclerAdapter4(Context mContext, List<Word> wordsList)
    {
        this.wordsList = wordsList;
        this.mContext = mContext;
        dbHandler = new DBSQLiteHandler7(mContext);
        this.wordsListDB = (ArrayList<Word>) wordsList;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_mirutina, parent, false);
        return new ItemsViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ItemsViewHolder viewHolder, int position)
    {
        // Every bind rebuilds all row state from the data and the database, because a recycled
        // holder still carries the tag, starred flag and icon of the word it showed before.
        Word word = wordsList.get(position);
        viewHolder.txtViewWord.setText(word.getWord());
        viewHolder.txtViewPOS.setText(word.getPartOfSpeech());

        byte[] gifBytes;
        // getGif() is used as an asset path; the whole file is read into memory on each bind, and
        // try-with-resources closes the stream.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif()))
        {
            gifBytes = IOUtils.toByteArray(gifStream);
            viewHolder.gif.setBytes(gifBytes);
            viewHolder.gif.startAnimation();
        }
        catch (IOException e) {}

        //Cambiamos el color del boton favorite en función si está presente en la lista de favoritos o no
        if (checkFavouriteItem(word))
        {
            Drawable fav = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            fav.setBounds(0, 0, 24, 24);
            viewHolder.imgButtonFavourite.setBackground(fav);
            // The tag and starred flag must match the icon, because the button handler reads both
            // to choose between add and remove.
            viewHolder.imgButtonFavourite.setTag("filled");
            viewHolder.starred = true;
        }
        else
        {
            Drawable noFav = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            noFav.setBounds(0, 0, 24, 24);
            viewHolder.imgButtonFavourite.setBackground(noFav);
            viewHolder.imgButtonFavourite.setTag("empty");
            viewHolder.starred = false;
        }
    }


    @Override
    public int getItemCount()
    {
        return wordsList.size();
    }


    /**
     * Holds one row's views and both click paths: a tap on the whole row goes to the static
     * listener, and a tap on the favourite button toggles the database entry.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView txtViewWord, txtViewPOS, txtViewIcon;
        CardView cardView;
        ImageButton imgButtonFavourite;
        /**
         * True while the row is shown as a favourite; onBindViewHolder sets it, and the button
         * handler flips it after each add or remove.
         */
        boolean starred = false;
        GifImageView gif;


        public ItemsViewHolder(View v)
        {
            super(v);
            txtViewWord = v.findViewById(R.id.txtView_Word);
            txtViewPOS = v.findViewById(R.id.txtView_PartOfSpeech);

            imgButtonFavourite = v.findViewById(R.id.imgButton_Favourite);

            gif = v.findViewById(R.id.gifImageView);

            // The holder handles taps on the whole row, and the favourite button gets its own
            // listener below, so a tap on the button does not reach the row listener.
            v.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Adds only when the tag is "empty" and starred is false; any other
                    // combination takes the remove branch. Example: a row bound as not a favourite
                    // has tag "empty" and starred false, so the first tap adds the word, sets tag
                    // "filled" and, through the flip at the end, makes starred true; a second tap
                    // then removes it.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred)
                    {
                        // Para añadir a la BBDD Favoritos
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        // The word is found by getAdapterPosition() at tap time and kept in a
                        // final local, so the snackbar's undo removes that same object even if the
                        // list changes before the action is tapped.
                        dbHandler.addWord(addedWord);

                        // There is no rebind here: the icon and tag change in place, and the
                        // database holds the state for the next bind.
                        imgButtonFavourite.setTag("filled");

                        Drawable fav = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        fav.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(fav);

                        // The "eliminar" action undoes the add by removing the word that was
                        // added. The rebind sets the tag and starred back.
                        Snackbar snackbar = Snackbar
                                .make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                dbHandler.removeWord(addedWord);

                                Drawable noFav = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                noFav.setBounds(0, 0, 24, 24);
                                imgButtonFavourite.setBackground(noFav);
                                // Redraws every row, and each visible row queries the database
                                // again through checkFavouriteItem.
                                notifyDataSetChanged();
                            }
                        });

                        snackbar.show();
                    }
                    else
                    {
                        // Para quitar de la BBDD de Favoritos
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));

                        // Reached when the tag is "filled" or starred is true; the word is removed
                        // by its current adapter position, and the button is reset to the add icon
                        // with tag "empty".
                        imgButtonFavourite.setTag("empty");

                        Drawable noFav = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        noFav.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(noFav);

                    }
                    // Runs after both branches, so starred always ends opposite to its value at
                    // tap time.
                    starred = !starred;

                }
            });

        }


        @Override
        public void onClick(View view)
        {
            // The position comes from getAdapterPosition() at click time, so it reflects the
            // current list.
            if (clickListener != null)
            {
                clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }


    /**
     * Loads all stored favourites through dbHandler.getWords() on each call and returns true at
     * the first entry whose getWord() passes the == comparison with the argument's, leaving the
     * loop there. Returns false when the database gives null or an empty list.
     */
    public boolean checkFavouriteItem(Word checkWord)
    {
        boolean check = false;
        ArrayList<Word> favourites = dbHandler.getWords();
        if (favourites != null)
        {
            for (Word words : favourites)
            {
                if (words.getWord() == checkWord.getWord())
                {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }


    /**
     * Writes the static field, so the listener applies to every instance of this class, including
     * ones created earlier.
     */
    public void setListener(ClickListener clickListener)
    {
        RecyclerAdapter4.clickListener = clickListener;
    }


    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface ClickListener
    {
        void itemClicked(View view, int position);
    }


    /**
     * Replaces the list that both the rows and the click handlers read, then redraws everything;
     * wordsListDB keeps pointing at the constructor's list.
     */
    public void setFilter(List<Word> newList)
    {
        wordsList = newList;
        notifyDataSetChanged();
    }

}
