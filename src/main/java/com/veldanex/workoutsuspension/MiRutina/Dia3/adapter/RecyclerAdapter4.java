/*
 * Binds a list of Word objects to rows that show two texts, an animated GIF read from the app's
 * assets, and a button that saves or unsaves the word through DBSQLiteHandler3. On each bind,
 * checkFavouriteItem checks whether the word is saved. The result sets the button's icon, its tag
 * ("filled" or "empty") and the holder's starred flag, and the button's click handler reads that
 * tag and flag to choose between adding and removing. A tap on a row goes, with the row's adapter
 * position, to a ClickListener kept in a static field. setFilter swaps the list being shown.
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

public class RecyclerAdapter4 extends RecyclerView.Adapter<RecyclerAdapter4.ItemsViewHolder> {

    public List<Word> favouriteWords = new ArrayList<>();
    SharedPreference3 mSharedPreference;
    int mPreviousPosition = -1;
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    /**
     * Static, so setListener on any instance replaces the listener used by the rows of every
     * instance of this class.
     */
    static ClickListener clickListener;
    private List<Word> wordsList;
    Context mContext;
    DBSQLiteHandler3 dbHandler;

    public RecyclerAdapter4(Context mContext, List<Word> wordList) {
        this.wordsList = wordList;
        this.mContext = mContext;
        dbHandler = new DBSQLiteHandler3(mContext);
        // Keeps the constructor's list apart from wordsList, which setFilter replaces. The cast
        // throws ClassCastException unless wordList is an ArrayList.
        wordsListDB = (ArrayList<Word>) wordList;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);
        ItemsViewHolder itemViewHolder = new ItemsViewHolder(view);

        return itemViewHolder;
    }

    /**
     * Runs for each visible row, and again for all of them after notifyDataSetChanged, so this is
     * where a recycled holder's tag and starred flag are reset from the database.
     */
    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        final Word item = wordsList.get(position);

        holder.txtViewWord.setText(wordsList.get(position).getWord());
        holder.txtViewPOS.setText(wordsList.get(position).getPartOfSpeech());

        // The gif value is opened as an asset path and read whole into memory. An IOException from
        // the open or the read is dropped; the texts stay set and binding goes on to the button.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] bytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException e) {
        }


        // Example: a saved word gets ic_delete, tag "filled" and starred true, so the next button
        // click removes it. An unsaved word gets ic_add, "empty" and false, so the next click adds
        // it.
        if (checkFavouriteItem(item)) {
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            img.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(img);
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

    /**
     * Reads every saved word from the database on each call and stops at the first match. A null
     * list counts as not saved.
     */
    public boolean checkFavouriteItem(Word checkWord) {
        boolean check = false;

        ArrayList<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word word : words) {
                if (word.getWord() == checkWord.getWord()) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public void setListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * wordsListDB is left as it was, and notifyDataSetChanged rebinds every visible row from the
     * new list.
     */
    public void setFilter(List<Word> filterdNames) {
        this.wordsList = filterdNames;
        notifyDataSetChanged();
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewWord;
        TextView txtViewPOS;
        TextView txtViewIcon;
        CardView cardView;
        ImageButton imgButtonFavourite;
        GifImageView gif;
        boolean starred = false;


        public ItemsViewHolder(View itemView) {
            super(itemView);

            txtViewWord = (TextView) itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) itemView.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) itemView.findViewById(R.id.gifImageView);

            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Adds only when the tag is "empty" and starred is false; any other pair falls
                    // through to removal.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred) {
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);

                        // addedWord is captured here, so the Snackbar's action removes that same
                        // word.
                        Snackbar mSnackbar = Snackbar.make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dbHandler.removeWord(addedWord);
                                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                                        img.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(img);
                                        // The undo resets only the icon. notifyDataSetChanged then
                                        // has onBindViewHolder set the tag and starred again from
                                        // the database.
                                        notifyDataSetChanged();

                                    }
                                });
                        mSnackbar.show();

                    } else {
                        // The word at the row's current adapter position is removed, and the tag
                        // goes back to "empty" so the next click adds again.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);
                    }
                    // starred flips on every click, whichever branch ran, and is set again when
                    // the holder is rebound, to match the row's saved state.
                    starred = !starred;

                }
            });

        }

        /**
         * Forwards a tap on the row along with its adapter position, and does nothing while no
         * listener is set.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }
}
