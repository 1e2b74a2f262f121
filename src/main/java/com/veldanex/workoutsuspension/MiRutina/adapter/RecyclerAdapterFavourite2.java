/*
 * Shows a list of Word items as cards with text and an asset GIF, and lets the user add or remove
 * each word in the store behind DBSQLiteHandler2. Binding checks the database for each word and
 * sets the button's icon and its "empty" or "filled" tag. The button's click handler reads that
 * tag together with the holder's starred flag. It then either adds the word and offers undo
 * through a Snackbar, or deletes the word from both the database and the adapter's list and
 * notifies RecyclerView so the rows after it move up. Row taps are reported to a listener held in
 * a static field, which only a FavouriteListActivity2 can set.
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
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity2;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapterFavourite2 extends RecyclerView.Adapter<RecyclerAdapterFavourite2.ItemsViewHolder> {
    public List<Word> favouriteWords = new ArrayList<>();
    /**
     * Shared by all instances because it is static; while it is null, tapping a row does nothing.
     */
    static RecyclerAdapterFavourite2.ClickListener clickListener;
    int mPreviousPosition = -1;
    DBSQLiteHandler2 dbHandler;
    /**
     * Holds the caller's own list object; the removal branch shrinks it in place, and getItemCount
     * follows its size.
     */
    private List<Word> wordsList;
    Context mContext;

    public RecyclerAdapterFavourite2(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;
        // One DBSQLiteHandler2 is used for every lookup, add and remove this adapter makes.
        this.dbHandler = new DBSQLiteHandler2(mContext);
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

        // getGif names a file inside the assets folder, which is read fully into memory; the
        // stream is closed by try-with-resources, and an IOException leaves the GIF view
        // unchanged.
        try (InputStream stream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] buffer = IOUtils.toByteArray(stream);
            holder.gif.setBytes(buffer);
            holder.gif.startAnimation();
        } catch (IOException e) {

        }

        // Re-reads the stored list for each bind, so the tag and icon reflect the database
        // whenever a row is shown or recycled.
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
     * Compares the words' string resource ids with ==; a null list from getWords means not stored.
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
     * Only a FavouriteListActivity2 can be registered; the assignment compiles because that
     * activity implements ClickListener.
     */
    public void setListener(FavouriteListActivity2 clickListener) {
        RecyclerAdapterFavourite2.clickListener = clickListener;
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
                        // The word at the holder's current position is stored, and the tag flips
                        // to "filled" so that the next tap takes the removal path.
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
                                        // Resolves the word from the holder's position when undo
                                        // is tapped, and changes only the icon; the tag remains
                                        // "filled".
                                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                                        Drawable icon1 = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);

                                        icon1.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(icon1);
                                    }
                                }).show();
                    } else {
                        // When the holder no longer matches an item, getAdapterPosition returns
                        // NO_POSITION (-1); returning here avoids indexing the list with it and
                        // skips the flag flip.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The database delete and the list removal come first, while the position
                        // still refers to the tapped word; RecyclerView is notified afterwards.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        wordsList.remove(getAdapterPosition());
                        // notifyItemRemoved animates just this row away, and the range-changed
                        // call rebinds the rows from that point on.
                        notifyItemRemoved(getAdapterPosition());
                        notifyItemRangeChanged(getAdapterPosition(), wordsList.size());
                        // The holder's view may later be reused for a different word, and the next
                        // bind resets the tag and icon from the database.
                        imgButtonFavourite.setTag("empty");
                        Drawable icon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                        icon.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(icon);
                    }
                    // Each tap that gets past the early return flips the flag once, whichever
                    // branch ran.
                    starred = !starred;
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Forwards the holder's current adapter position, which may be NO_POSITION (-1)
                // during a removal or refresh.
                clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }
}
