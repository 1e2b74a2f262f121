/*
 * Lists routine exercises in a RecyclerView, showing each Word's text, its part of speech and a
 * GIF read from the app's assets, plus a button that adds the word to or removes it from the
 * DBSQLiteHandler store. Each bind asks the database whether the word is stored, then sets the
 * button icon, its "empty"/"filled" tag and the holder's starred flag to match. The button handler
 * reads that tag and that flag to choose between adding and removing. Adding shows a Snackbar
 * whose action removes the word again and rebinds every row. Row taps go to a ClickListener kept
 * in a static field, and setFilter swaps the list being shown.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter3 extends RecyclerView.Adapter<RecyclerAdapter3.ItemsViewHolder> {
    /**
     * Receives a row tap with the tapped view and the row's adapter position at tap time.
     */
    public interface ClickListener {

        void itemClicked(View view, int pos);
    }

    /**
     * The rows being shown: onBindViewHolder, getItemCount and the favourite button all index into
     * it, and setFilter replaces it.
     */
    private List<Word> wordsList;
    SharedPreference mSharedPreference;
    Context mContext;
    DBSQLiteHandler dbHandler;
    public List<Word> favouriteWords = new ArrayList<>();
    int mPreviousPosition = -1;
    /**
     * Static, so the listener is shared by every instance of this adapter class, and the last
     * setListener call wins.
     */
    static ClickListener clickListener;
    /**
     * The constructor points this at the same list object as wordsList; setFilter later changes
     * only wordsList.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();




    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        GifImageView gif;
        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;
        CardView cardView;
        /**
         * Kept in step with the tag. It is true after binding a stored word or after an add click,
         * and false after binding an unstored word or after a remove click.
         */
        boolean starred = false;
        TextView txtViewIcon;

        public ItemsViewHolder(View v) {
            super(v);

            txtViewWord = (TextView) v.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) v.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) v.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) v.findViewById(R.id.gifImageView);


            // Taps on the whole row are sent to onClick below, while the favourite button gets its
            // own handler.
            v.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Adds only when the tag reads "empty" and starred is false; any other
                    // combination removes. Example: a row bound as not stored has "empty"/false,
                    // so the first click adds and leaves "filled"/true, and the second click takes
                    // the else branch and leaves "empty"/false.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred) {
                        // The Word is captured here, so the Snackbar action removes this same
                        // object even if the row has since been rebound to another position.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");

                        Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);

                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);

                        /****snackBar***/
                        Snackbar.make(view,
                                R.string.addToRoutine,
                                Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The Snackbar action undoes the add by removing the added
                                        // word and showing the add icon again. The rebind sets the
                                        // tag back to "empty".
                                        dbHandler.removeWord(addedWord);
                                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);

                                        img.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(img);
                                        // Rebinding also recomputes starred from the database,
                                        // since this undo leaves starred as the add click set it.
                                        notifyDataSetChanged();
                                    }
                                }).show();

                    } else {
                        // Removes whatever word is at the row's current position, not a captured
                        // one.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);

                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(img);

                    }
                    // This runs after either branch, so starred flips on every click.
                    starred = !starred;
                }
            });

        }

        @Override
        public void onClick(View videoView) {
            // Until setListener has been called, row taps do nothing.
            if (clickListener != null) {
                clickListener.itemClicked(videoView, getAdapterPosition());
            }

        }
    }


    /**
     * The list passed in must be an ArrayList, or the cast below throws ClassCastException. One
     * DBSQLiteHandler is created here and used by every row.
     */
    public RecyclerAdapter3(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;

        dbHandler = new DBSQLiteHandler(mContext);
        wordsListDB = (ArrayList<Word>) wordsList;



    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_mirutina, viewGroup, false);

        return new ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder viewHolder, final int position) {

        Word word = wordsList.get(position);

        viewHolder.txtViewWord.setText(word.getWord());
        viewHolder.txtViewPOS.setText(word.getPartOfSpeech());
        // getGif() is opened as an asset path, and the whole file is read into memory and handed
        // to the GifImageView on every bind; try-with-resources closes the stream.
        try (InputStream is = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte buffer[] = IOUtils.toByteArray(is);
            viewHolder.gif.setBytes(buffer);
            viewHolder.gif.startAnimation();
        } catch (IOException e) {
            // without the asset the row is shown without animation
        }


        // The database is queried on each bind, so a recycled holder gets the icon, tag and
        // starred flag of its new word rather than of the word it showed before.
        if (checkFavouriteItem(word)) {

            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);

            img.setBounds(0, 0, 24, 24);
            viewHolder.imgButtonFavourite.setBackground(img);

            viewHolder.imgButtonFavourite.setTag("filled");
            viewHolder.starred = true;
        } else {
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);

            img.setBounds(0, 0, 24, 24);
            viewHolder.imgButtonFavourite.setBackground(img);

            viewHolder.imgButtonFavourite.setTag("empty");
            viewHolder.starred = false;

        }
    }


    @Override
    public int getItemCount() {
        return wordsList.size();
    }




    /**
     * Loads every stored word and stops at the first one whose getWord() is == to checkWord's. A
     * null list, an empty list or no match gives false.
     */
    public boolean checkFavouriteItem(Word checkWord) {
        boolean check = false;
        ArrayList<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word word : words) {
                if (word.getWord() == checkWord.getWord()) {
                    check = true;
                    break;
                } else {
                    check = false;
                }
            }

        }
        return check;
    }


    /**
     * This writes the static field, so the listener applies to all instances of this class.
     */
    public void setListener(ClickListener clickListener) {

        this.clickListener = clickListener;
    }

    /**
     * Swaps the shown list by reference and rebinds every row; favourite state is then re-read
     * from the database per row.
     */
    public void setFilter(List<Word> newList) {
        wordsList = newList;
        notifyDataSetChanged();

    }

}
