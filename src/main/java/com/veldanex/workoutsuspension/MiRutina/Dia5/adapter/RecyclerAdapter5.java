/*
 * Lists Word rows in a RecyclerView, each showing the word, its part of speech, a GIF read from
 * app assets and a button that saves or removes the word through DBSQLiteHandler5. Every bind asks
 * the store whether the word is saved and sets the button's icon, its tag and the holder's starred
 * flag to match. The button's click handler reads the tag and flag to choose add or remove, then
 * flips them. Adding offers a Snackbar action that removes the word again and rebinds all rows.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia5.adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler5;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter5 extends RecyclerView.Adapter<RecyclerAdapter5.ItemsViewHolder> {
    public List<Word> favouriteWords = new ArrayList<>();
    int mPreviousPosition = -1;
    Context mContext;
    private List<Word> wordsList;
    SharedPreference5 mSharedPreference;
    DBSQLiteHandler5 dbHandler;
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    /**
     * Static, so one listener is shared by every instance of this adapter class, and the latest
     * setListener call on any instance replaces it for all.
     */
    static RecyclerAdapter5.ClickListener clickListener;

    /**
     * The list passed in must be an ArrayList, or the cast below throws ClassCastException;
     * wordsListDB and wordsList then refer to the same list object.
     */
    public RecyclerAdapter5(Context mContext, List<Word> wordsList) {
        this.wordsList    = wordsList;
        this.mContext     = mContext;
        dbHandler         = new DBSQLiteHandler5(this.mContext);
        wordsListDB = (ArrayList<Word>) wordsList;
    }

    @Override
    public RecyclerAdapter5.ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);
        RecyclerAdapter5.ItemsViewHolder myViewHolder = new RecyclerAdapter5.ItemsViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter5.ItemsViewHolder holder, int position) {
        final Word word = wordsList.get(position);
        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());
        // The GIF path comes from the word, and the asset is read whole into memory before being
        // handed to the view; an IOException is caught here so binding still goes on to set the
        // button.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] bytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException e) {

        }

        /*Setting Favourite Image View*/
        if (checkFavouriteItem(word)) {
            // A saved word gets the ic_delete icon, tag "filled" and starred true, which the
            // button's click handler reads to choose removal.
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            drawable.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(drawable);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        } else {
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            drawable.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(drawable);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }
    }
    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    /**
     * Fetches every saved word from the store on each call, once per bind, and returns true at the
     * first entry whose word text matches; a null or empty result gives false.
     */
    public boolean checkFavouriteItem(Word checkWord) {
        boolean check = false;
        ArrayList<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word word : words) {
                // Objects.equals does not fail on null, so two words that both have null text
                // count as a match.
                if (Objects.equals(word.getWord(), checkWord.getWord())) {
                    check = true;
                    break;
                }else {
                    check=false;
                }
            }
        }        else{
            check = false;
        }
        return check;
    }

    /**
     * Holds one row's views plus a starred flag that bind sets from the word's saved state.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewWord;
        TextView txtViewPOS;
        TextView txtViewIcon;
        ImageButton imgButtonFavourite;
        CardView cardView;
        GifImageView gif;
        /**
         * Flipped on every button click and set on every bind to match the tag set in
         * onBindViewHolder (true with "filled", false with "empty").
         */
        boolean starred = false;

        public ItemsViewHolder(View view) {
            super(view);
            this.txtViewWord = (TextView) view.findViewById(R.id.txtView_Word);
            this.txtViewPOS = (TextView) view.findViewById( R.id.txtView_PartOfSpeech );
            this.imgButtonFavourite = (ImageButton) view.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) view.findViewById( R.id.gifImageView );
            view.setOnClickListener(this);
            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: a saved word binds with tag "filled" and starred true, so the first
                    // click falls to the else branch and removes it; the flip then sets starred
                    // false, and with tag "empty" the next click adds it back.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && starred==false) {
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable drawable = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);
                        drawable.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(drawable);
                        // addedWord is final and captured, so the undo action removes that exact
                        // word even if the list has since shifted or been replaced by setFilter.
                        Snackbar.make(view, R.string.addToRoutine, Snackbar.LENGTH_LONG).setAction(R.string.eliminar, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The undo action removes the word that was added and resets the
                                // icon, and the rebind sets the tag back to "empty".
                                dbHandler.removeWord(addedWord);
                                Drawable drawable = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                drawable.setBounds(0, 0, 24, 24);
                                imgButtonFavourite.setBackground(drawable);
                                // Rebinding also sets starred back to false from the store, since
                                // this undo path does not flip it.
                                notifyDataSetChanged();
                            }
                        }).show();
                    } else {
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable drawable = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                        drawable.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(drawable);
                    }
                    // Runs after both branches so starred keeps pace with the tag just set.
                    starred = !starred;
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }

    public void setListener(RecyclerAdapter5.ClickListener clickListener) {
        RecyclerAdapter5.clickListener = clickListener;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public void setFilter(List<Word> listitem) {
        // Only the shown list is swapped; wordsListDB keeps pointing at the constructor's list,
        // and notifyDataSetChanged rebinds every row so the icons are read from the store again.
        wordsList = listitem;
        notifyDataSetChanged();
    }

}
