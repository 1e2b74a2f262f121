/*
 * Shows a list of Word items as cards with text and an asset GIF, and lets the user add or remove
 * each word in the store behind DBSQLiteHandler. On each bind, the database is queried for the
 * word, and the button is marked "filled" with the delete icon or "empty" with the add icon. The
 * button's click handler reads that tag together with the holder's starred flag. It then either
 * adds the word and shows a Snackbar with an undo action, or deletes the word from both the
 * database and the adapter's own list and tells RecyclerView that the row was removed. Row taps go
 * to a static listener that only a FavouriteListActivity1 can set.
 */
package com.veldanex.workoutsuspension.MiRutina.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.material.snackbar.Snackbar;
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity1;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapterFavourite1 extends RecyclerView.Adapter<RecyclerAdapterFavourite1.ItemsViewHolder> {
    public List<Word> favouriteWords = new ArrayList<>();
    /**
     * Static, so the last setListener call on any instance decides which listener every
     * RecyclerAdapterFavourite1 row reports to.
     */
    static ClickListener clickListener;
    int mPreviousPosition = -1;
    DBSQLiteHandler dbHandler;
    /**
     * The caller's list object, not a copy; the removal branch deletes entries from it, so the
     * caller sees the list shrink as well.
     */
    private List<Word> wordsList;
    Context mContext;

    public RecyclerAdapterFavourite1(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;
        // A single DBSQLiteHandler serves the bind-time lookup and every add and remove made from
        // the rows.
        this.dbHandler = new DBSQLiteHandler(mContext);
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);

        return new ItemsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        Word word = wordsList.get(position);
        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());

        // The asset path comes from getGif; try-with-resources closes the stream, and if opening
        // or reading fails, the GIF view keeps its previous content.
        try (InputStream stream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] buffer = IOUtils.toByteArray(stream);
            holder.gif.setBytes(buffer);
            holder.gif.startAnimation();
        } catch (IOException e) {

        }

        // Each bind reads the stored list from the database again, so the icon and tag follow the
        // database rather than the holder's past taps.
        if (checkFavouriteItem(word)) {
            Drawable icon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            icon.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(icon);
            holder.imgButtonFavourite.setTag("filled");

        } else {
            Drawable icon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            icon.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(icon);
            holder.imgButtonFavourite.setTag("empty");
        }
    }


    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    /**
     * Matching is by the word's string resource id only; a null result from getWords counts as not
     * stored.
     */
    public boolean checkFavouriteItem(Word checkfavourite_item) {
        boolean check = false;
        ArrayList<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word fav : words) {
                if (fav.getWord() == checkfavourite_item.getWord()) {
                    return true;
                }
            }
        }
        return check;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * The parameter type limits registration to FavouriteListActivity1, and the assignment only
     * compiles because that activity implements ClickListener.
     */
    public void setListener(FavouriteListActivity1 clickListener) {
        RecyclerAdapterFavourite1.clickListener = clickListener;
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtViewIcon;
        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;
        CardView cardView;
        EditText editText;
        GifImageView gif;
        boolean starred = false;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            txtViewWord = itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = itemView.findViewById(R.id.imgButton_Favourite);
            gif = itemView.findViewById(R.id.gifImageView);
            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Add only when the row is shown empty and was not toggled before
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") &&
                            !starred) {
                        // After the add, the tag becomes "filled" so that a later tap on this
                        // holder reaches the removal branch.
                        dbHandler.addWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("filled");
                        Drawable icon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);
                        icon.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(icon);

                        //Snackbar to indicate that item was added to the routine
                        Snackbar.make(view, R.string.addToRoutine,
                                Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The word is looked up by the holder's position at the
                                        // moment undo is tapped, and only the icon is reset; the
                                        // tag stays "filled".
                                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                                        Drawable icon1 = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);

                                        icon1.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(icon1);

                                    }
                                }).show();

                    } else {
                        // NO_POSITION (-1) means the holder no longer matches an item, for
                        // instance while a removal is pending; the tap is dropped before any list
                        // index is read, and starred stays as it was.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The database delete and the list removal both happen before RecyclerView
                        // is notified, so the index still points at the tapped word.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        wordsList.remove(getAdapterPosition());
                        // A targeted notification lets RecyclerView animate the row away, instead
                        // of rebinding every row as notifyDataSetChanged would.
                        notifyItemRemoved(getAdapterPosition());
                        notifyItemRangeChanged(getAdapterPosition(), wordsList.size());
                        // These view changes land on a holder that RecyclerView may reuse for
                        // another word, and the next bind sets the tag and icon again from the
                        // database.
                        imgButtonFavourite.setTag("empty");
                        Drawable icon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                        icon.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(icon);

                    }
                    // Runs after either branch but not after the early return, so each handled tap
                    // flips the flag once.
                    starred = !starred;
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // The position passed on can be RecyclerView.NO_POSITION (-1) if the row has just
                // been removed or the data is being refreshed.
                clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }
}
