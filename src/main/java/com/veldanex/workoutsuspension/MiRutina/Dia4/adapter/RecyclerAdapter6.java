/*
 * Lists Word items as rows with two text fields, a GIF read from the app's assets, and a favourite
 * toggle kept in a DBSQLiteHandler4 store. Binding loads the row, calls checkFavouriteItem, and
 * sets the toggle's icon, tag and starred flag to the stored state. The toggle's listener uses the
 * tag and flag to remove the word, or to add it and show a Snackbar whose action undoes the add.
 * Row taps go through one static ClickListener, and setFilter installs a new list and redraws
 * everything.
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

public class RecyclerAdapter6 extends RecyclerView.Adapter<RecyclerAdapter6.ItemsViewHolder> {

    SharedPreference4 mSharedPreference;

    Context mContext;

    /**
     * Static, so all instances of this adapter class share this one listener. Each setListener
     * call overwrites it for every instance.
     */
    static ClickListener clickListener;

    public List<Word> favouriteWords = new ArrayList<>();

    int mPreviousPosition = -1;

    /**
     * The list in view. Counts, binding and both click handlers read it by position, and setFilter
     * can replace it.
     */
    private List<Word> wordsList;

    public ArrayList<Word> wordsListDB = new ArrayList<>();

    /**
     * Made from the adapter's Context in the constructor and used for every favourite read and
     * write.
     */
    DBSQLiteHandler4 dbHandler;

    /**
     * The list passed in has to be an ArrayList, or the cast fails with ClassCastException. Both
     * list fields share the object until setFilter changes wordsList.
     */
    public RecyclerAdapter6(Context context, List<Word> itemsList) {
        wordsList = itemsList;
        mContext = context;
        dbHandler = new DBSQLiteHandler4(mContext);
        wordsListDB = (ArrayList<Word>) itemsList;
    }

    @Override
    public RecyclerAdapter6.ItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with false gives correct layout params without attaching, since
        // RecyclerView does the attaching.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_mirutina, viewGroup, false);
        return new ItemsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter6.ItemsViewHolder itemsViewHolder, final int i) {

        Word currentWord = wordsList.get(i);

        itemsViewHolder.txtViewWord.setText((currentWord).getWord());
        itemsViewHolder.txtViewPOS.setText((currentWord).getPartOfSpeech());


        // Opens the asset at getGif() inside try-with-resources, which always closes the stream.
        // An IOException is swallowed, and binding carries on to the favourite state.
        try (InputStream inputStream = mContext.getAssets().open(wordsList.get(i).getGif())) {
            byte[] icon;
            // The asset is read fully into memory, passed to the GIF view, and the animation is
            // started.
            icon = IOUtils.toByteArray(inputStream);
            itemsViewHolder.gif.setBytes(icon);
            itemsViewHolder.gif.startAnimation();
        } catch (IOException e) {
        }


        // Each bind does a store query. Icon, tag and starred are set together so the listener
        // sees matching values on a recycled holder. Example: a stored word gets ic_delete, tag
        // "filled" and starred true.
        if (checkFavouriteItem(currentWord)){
            final Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            img.setBounds( 0, 0, 24, 24 );
            itemsViewHolder.imgButtonFavourite.setBackground(img);
            itemsViewHolder.imgButtonFavourite.setTag("filled");
            itemsViewHolder.starred = true;
        } else {
            final Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            img.setBounds( 0, 0, 24, 24 );
            itemsViewHolder.imgButtonFavourite.setBackground(img);
            itemsViewHolder.imgButtonFavourite.setTag("empty");
            itemsViewHolder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        // Reflects the list from setFilter, if one was set. An empty list means no rows.
        return wordsList.size();
    }

    /**
     * Inner rather than static, giving each holder access to the adapter's dbHandler, wordsList
     * and notifyDataSetChanged.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewIcon;

        CardView cardView;

        GifImageView gif;

        TextView txtViewWord, txtViewPOS;
        ImageButton imgButtonFavourite;

        /**
         * Follows whether the bound word is stored. It is set on bind and inverted by each
         * favourite click.
         */
        boolean starred = false;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            txtViewWord = itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = itemView.findViewById(R.id.imgButton_Favourite);
            gif = itemView.findViewById(R.id.gifImageView);

            // The row's own taps go to onClick below. The favourite button keeps its taps for its
            // own listener.
            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // The word is removed when the tag is not "empty" or starred is true. starred
                    // flips per click on this holder and is reset to the saved state on rebind.
                    if (!imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") || starred) {
                        // Reads the word at the click-time adapter position, so it is the word the
                        // row currently shows.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));

                        imgButtonFavourite.setTag("empty");
                        final Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                        img.setBounds( 0, 0, 24, 24 );
                        imgButtonFavourite.setBackground(img);

                    } else {
                        // A final capture, so the undo removes this word even if the holder is
                        // rebound to another row.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);

                        imgButtonFavourite.setTag("filled");
                        final Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);
                        img.setBounds( 0, 0, 24, 24 );
                        imgButtonFavourite.setBackground(img);
                        // Shown on the clicked button for LENGTH_LONG, with the undo as its
                        // action.
                        Snackbar.make(view, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Undo removes the word and restores the add icon, and the
                                        // rebind sets the tag back to "empty" and starred to false.
                                        dbHandler.removeWord(addedWord);
                                        final Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                                        img.setBounds( 0, 0, 24, 24 );
                                        imgButtonFavourite.setBackground(img);
                                        // Rebinds all rows, so every row reads the store again.
                                        notifyDataSetChanged();
                                    }
                                }).show();
                    }

                    // Applies after either branch. Example: an unstored word starts false, becomes
                    // true after an add, and becomes false again after a remove.
                    starred = !starred;

                }
            });
        }

        @Override
        public void onClick(View v) {
            // Row taps are ignored while no listener is set.
            if (clickListener != null) {
                // Sends the adapter position, which indexes the list most recently set by
                // setFilter.
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }

    }

    /**
     * Reads all stored words per call and matches on the getWord() string resource id (==). A
     * null storage result means not favourite.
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

    public void setListener(RecyclerAdapter6.ClickListener clickListener) {
        // A null here stops row taps from being forwarded, since onClick checks for null.
        RecyclerAdapter6.clickListener = clickListener;
    }

    public interface ClickListener {
        /**
         * Gets the tapped view and its index in the list now shown.
         */
        void itemClicked(View view, int position);
    }

    /**
     * Changes only wordsList, leaving wordsListDB as it was. The full redraw checks each row
     * against the store again.
     */
    public void setFilter(List<Word> listItem) {
        wordsList = listItem;
        notifyDataSetChanged();
    }
}
