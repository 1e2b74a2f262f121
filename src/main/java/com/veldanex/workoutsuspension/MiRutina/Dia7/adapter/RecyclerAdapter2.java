/*
 * Binds Word entries to RecyclerView rows built from list_row_mirutina, showing the word, its part
 * of speech and a GIF loaded from the asset file the word names. Every bind asks the
 * DBSQLiteHandler7 store through checkFavouriteItem whether the word is saved, and sets the button
 * icon, its "filled"/"empty" tag and the holder's starred flag from that answer. Tapping the
 * button adds or removes the word in the store and flips the flag; after an add, a Snackbar action
 * can remove it again and refresh all rows. Row taps are forwarded to a static ClickListener given
 * through setListener, and setFilter swaps in a new list.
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
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter2  extends RecyclerView.Adapter<RecyclerAdapter2.ItemsViewHolder> {
    private List<Word> wordsList;
    Context mContext;
    public List<Word> favouriteWords = new ArrayList<>();
    DBSQLiteHandler7 dbHandler;
    int mPreviousPosition = -1;
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    SharedPreference7 mSharedPreference;
    /**
     * Held in a static field, so all RecyclerAdapter2 instances share one listener and each
     * setListener call overwrites it; null means row taps are ignored.
     */
    static ClickListener clickListener;


    public RecyclerAdapter2(Context context, List<Word> dataSource) {
        this.wordsList = dataSource;
        mContext = context;
        dbHandler = new DBSQLiteHandler7(mContext);
        // Throws ClassCastException if dataSource is not an ArrayList; the field shares the list
        // object with wordsList, and setFilter does not update it.
        wordsListDB  =(ArrayList<Word>) wordsList;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_mirutina, viewGroup, false);
        return new ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemsViewHolder viewHolder, final int position) {
        final Word word = wordsList.get(position);
        viewHolder.txtViewWord.setText(word.getWord());
        viewHolder.txtViewPOS.setText(word.getPartOfSpeech());


        byte[] bytes;
        // getGif names the asset file; the stream is closed by try-with-resources, and an
        // IOException leaves the GIF view unchanged while binding continues.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            // The full GIF is loaded into a byte array because GifImageView takes its data as
            // bytes.
            bytes = IOUtils.toByteArray(gifStream);
            viewHolder.gif.setBytes(bytes);
            viewHolder.gif.startAnimation();
        } catch (IOException e) {
        }
        Drawable imgD;
        // One store query per bind, so a recycled holder gets the saved state of its new word.
        if (checkFavouriteItem(word)) {
            imgD= ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.ic_delete,null);
            imgD.setBounds(0, 0, 24, 24);
            viewHolder.imgButtonFavourite.setBackground(imgD);
            // The tag is what the button handler checks; "empty" with starred false lets the next
            // tap add the word.
            viewHolder.imgButtonFavourite.setTag("filled");
            viewHolder.starred = true;
        } else {
            imgD= ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.ic_add,null);
            imgD.setBounds(0, 0, 24, 24);
            viewHolder.imgButtonFavourite.setBackground(imgD);
            viewHolder.imgButtonFavourite.setTag("empty");
            viewHolder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        // Size of whichever list is current after any setFilter call.
        return wordsList.size();
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;
        TextView txtViewIcon;
        boolean starred = false;
        CardView cardView;
        GifImageView gif;

        public ItemsViewHolder(final View itemView) {
            super(itemView);
            txtViewWord = itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = itemView.findViewById(R.id.imgButton_Favourite);
            gif = itemView.findViewById(R.id.gifImageView);

            // Row taps are routed to this holder's onClick, which forwards them to the static
            // listener.
            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Drawable imgD;
                            // The word is added only when the tag is "empty" and this holder's
                            // starred flag is false. onBindViewHolder sets starred to match the
                            // row (true with "filled", false with "empty"); each click flips it.
                            if ((imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty")) && (starred == false)) {
                                // The word is looked up at the holder's current adapter position,
                                // not the position it was first bound at.
                                final Word addedWord = wordsList.get(getAdapterPosition());
                                dbHandler.addWord(addedWord);
                                imgButtonFavourite.setTag("filled");
                                imgD= ResourcesCompat.getDrawable(view.getResources(),R.drawable.ic_delete,null);
                                imgD.setBounds(0, 0, 24, 24);
                                imgButtonFavourite.setBackground(imgD);
                                // The final addedWord keeps the Snackbar action tied to the word
                                // just added, even if this holder is reused for another row
                                // meanwhile.
                                Snackbar.make(view, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                        .setAction(R.string.eliminar, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Responds to click on the action
                                                dbHandler.removeWord(addedWord);
                                                Drawable imgD= ResourcesCompat.getDrawable(view.getResources(),R.drawable.ic_add,null);
                                                imgD.setBounds(0, 0, 24, 24);
                                                imgButtonFavourite.setBackground(imgD);
                                                // Because the action changes only the icon,
                                                // rebinding all rows lets onBindViewHolder restore
                                                // the tag and starred flag from the store.
                                                notifyDataSetChanged();

                                            }
                                        })
                                        .show();
                            } else {
                                // Taken when the tag reads "filled" or starred is true, so the
                                // current word is deleted from the store.
                                dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                                imgButtonFavourite.setTag("empty");
                                imgD= ResourcesCompat.getDrawable(view.getResources(),R.drawable.ic_add,null);
                                imgD.setBounds(0, 0, 24, 24);
                                imgButtonFavourite.setBackground(imgD);
                            }
                            // Flipped after both branches, so starred ends true after an add and
                            // false after a remove, matching the new tag.
                            starred = !starred;
                        }
                    }
            );
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Passes the tapped view and the holder's current adapter position.
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }

    }
    /**
     * Scans the stored words and stops at the first whose text equals checkWord's, with
     * Objects.equals so two null texts also match; a null store list yields false. For stored
     * texts "A","B" and checkWord "C" the loop ends with false.
     */
    public boolean checkFavouriteItem(Word checkWord) {
        boolean check = false;
        ArrayList<Word> storeWords = dbHandler.getWords();
        if (storeWords != null) {
            for (Word wd : storeWords) {
                if (Objects.equals(wd.getWord(), checkWord.getWord())) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }
    public interface ClickListener {
        public void itemClicked(View view, int position);
    }


    public void setListener(ClickListener clickListener) {
        RecyclerAdapter2.clickListener = clickListener;
    }

    /**
     * Keeps the given list by reference and redraws all rows; no copy is made.
     */
    public void setFilter(List<Word> listitem) {
        wordsList = listitem;
        notifyDataSetChanged();
    }
}
