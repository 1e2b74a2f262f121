/*
 * Binds Word rows to a list, showing each word's text, a GIF read from the assets and a button
 * that saves or unsaves the word in a DBSQLiteHandler3 database. Each bind checks the database
 * through checkFavouriteItem and sets the button's icon, tag and starred flag from the answer. A
 * tap on the button adds when the tag is "empty" and starred is false, and removes otherwise. An
 * add also shows a Snackbar whose action removes the word and rebinds every row. Row taps go to a
 * static ClickListener, and setFilter swaps the list.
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

public class RecyclerAdapter3 extends RecyclerView.Adapter<RecyclerAdapter3.ItemsViewHolder> {

    public List<Word> favouriteWords = new ArrayList<>();
    int mPreviousPosition = -1;
    /**
     * The constructor's own list object, which setFilter does not replace.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    /**
     * Both bind and the button handler index it by position, and setFilter can replace it.
     */
    private List<Word> WordsList;
    Context mContext;
    SharedPreference3 mSharedPreference;
    DBSQLiteHandler3 dbHandler;

    public RecyclerAdapter3(Context context, List<Word> WordsList) {
        this.WordsList = WordsList;
        this.mContext = context;
        // One handler per adapter, reused for every query, add and remove.
        dbHandler = new DBSQLiteHandler3(mContext);
        // Throws ClassCastException unless the caller's list is an ArrayList.
        wordsListDB = (ArrayList<Word>) WordsList;


    }

    /**
     * A static field, so setting a listener on one RecyclerAdapter3 sets it for all of them.
     */
    static ClickListener clickListener;

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);
        return new ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemsViewHolder holder, final int position) {
        // Recycled holders are bound here as well, so the button state below is always set fresh.
        Word Word = WordsList.get(position);

        holder.txtViewWord.setText(Word.getWord());
        holder.txtViewPOS.setText(Word.getPartOfSpeech());

        // The stream is closed by try-with-resources even when reading fails.
        try (InputStream inputStream =
                mContext.getAssets().open(WordsList.get(position).getGif())) {
            // The entire asset goes into memory before setBytes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();

        } catch (IOException e) {

        }


        // The click handler needs tag and starred to agree with the database, so both branches set
        // both.
        if (checkFavouriteItem(Word)) {
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            img.setBounds( 0, 0, 24, 24 );
            holder.imgButtonFavourite.setBackground(img);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        } else {
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            img.setBounds( 0, 0, 24, 24 );
            holder.imgButtonFavourite.setBackground(img);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }

    }


    @Override
    public int getItemCount() {
        // Counts the current list, possibly one given to setFilter.
        return WordsList.size();
    }



    /**
     * Database read per call; == on getWord compares string resource ids.
     */
    public boolean checkFavouriteItem(Word checkItem) {
        boolean check = false;
        ArrayList<Word> favorites = dbHandler.getWords();
        // A null result is read as no saved words, and so is an empty one.
        if (favorites != null) {
            for (Word Word : favorites) {
                if (Word.getWord() == checkItem.getWord()) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }


    public void setListener(ClickListener clickListener) {
        RecyclerAdapter3.clickListener = clickListener;
    }


    /**
     * An inner class, so its listeners share the adapter's list and database handler.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        TextView txtViewIcon;
        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;
        /**
         * Belongs to the holder, not the word, and each bind sets it to the row's saved state.
         */
        boolean starred = false;
        GifImageView gif;

        public ItemsViewHolder(View v) {
            super(v);
            txtViewWord = (TextView) v.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) v.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) v.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) v.findViewById(R.id.gifImageView);

            v.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Bind sets a tag on every row before it shows, so a tap always finds one.
                    final String tag = imgButtonFavourite.getTag().toString();
                    // An unsaved row goes "empty" and false, then add, then "filled" and true. A
                    // saved row goes "filled" and true, then remove, then "empty" and false.
                    if (tag.equalsIgnoreCase("empty") && !starred) {

                        final Word addedWord = WordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);

                        // Undo resets the icon and database, and the rebind sets the tag back to
                        // "empty" and starred to false.
                        Snackbar.make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG).setAction(R.string.eliminar, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dbHandler.removeWord(addedWord);

                                Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                img.setBounds(0, 0, 24, 24);
                                imgButtonFavourite.setBackground(img);
                                // Every visible row rebinds and queries the database again.
                                notifyDataSetChanged();
                            }
                        }).show();

                    } else {
                        // Takes the word at the position current when tapped.
                        dbHandler.removeWord(WordsList.get(getAdapterPosition()));

                        imgButtonFavourite.setTag("empty");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);
                    }
                    // Both branches end here, so starred always flips once per tap.
                    starred = !starred;
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Without a listener, a row tap has no effect.
            if (clickListener != null) {
                clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public void setFilter(List<Word> newList) {
        // The constructor's list stays in wordsListDB, and only the shown list changes.
        WordsList = newList;
        notifyDataSetChanged();
    }
}
