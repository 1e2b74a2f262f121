/*
 * Binds a list of Word items to rows that show the word text, its part-of-speech text and an
 * animated GIF read from the app's assets, and lets a button on each row save the word to or
 * remove it from a DBSQLiteHandler4 store. Every bind asks the store whether the word is saved,
 * matching by word text, and then sets three things together: the button icon, its
 * "empty"/"filled" tag and the holder's starred flag. The button handler reads that tag and flag
 * to choose between adding and removing. Row taps go to one static ClickListener, and setFilter
 * swaps the shown list and rebinds every row.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia4.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter1 extends RecyclerView.Adapter<RecyclerAdapter1.ItemsViewHolder>{

    public List<Word> favouriteWords = new ArrayList<>();
    int mPreviousPosition = -1;
    Context mContext;
    SharedPreference4 mSharedPreference;
    /**
     * Created in the constructor from the given context. The store is queried again on every bind,
     * so the store, not the holder, decides each row's icon.
     */
    DBSQLiteHandler4 dbHandler;
    /**
     * Holds the same list object that was passed to the constructor. setFilter later replaces only
     * wordsList and leaves this field pointing at the original list.
     */
    public  ArrayList<Word> wordsListDB = new ArrayList<>();


    /**
     * The list that rows are drawn from and that adapter positions index into.
     */
    private List<Word> wordsList;
    /**
     * Static, so every instance of this class shares it: calling setListener on any one adapter
     * changes the listener that all of them notify.
     */
    static ClickListener clickListener;

    public RecyclerAdapter1(Context context, List<Word> wordList) {
        this.wordsList = wordList;

        this.mContext = context;

        dbHandler = new DBSQLiteHandler4(mContext);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        wordsListDB = (ArrayList<Word>) wordList;
    }



    //ViewHolder Object
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Define the views present in list_row_mirutina.xml file
        TextView txtViewWord;
        TextView txtViewPOS, txtViewIcon;
        GifImageView gif;
        ImageButton imgButtonFavourite;
        CardView cardView;
        /**
         * Set on every bind to match the tag, true when the row's word is saved. Together with the
         * tag it guards the add branch of the button handler.
         */
        boolean starred = false;


        public ItemsViewHolder(View itemView) {
            super(itemView);

            // Must run before the button listener is attached below, because it is what assigns
            // imgButtonFavourite.
            compileViews(itemView);



            itemView.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("UseCompatLoadingForDrawables")
                @Override
                public void onClick(View v) {
                    // Adds only when the tag says "empty" and this holder has not been toggled to
                    // starred; every other case removes. onBindViewHolder sets starred to match
                    // the tag, so a tap on a row bound as "empty" adds.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred) {
                        // Kept in a final local so the undo action removes this exact word, even
                        // if positions shift before undo is tapped.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");

                        Drawable d_1 = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        d_1.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(d_1);

                        // The Snackbar's action is the only way the shown code undoes an add.
                        Snackbar.make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener(){
                                    @Override
                                    public void onClick(View view) {
                                        // Undo removes the word and resets the icon, and the rebind
                                        // sets the tag back to "empty" and starred to false, so the
                                        // next tap adds.
                                        dbHandler.removeWord(addedWord);
                                        Drawable d_1 = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                        d_1.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(d_1);
                                        notifyDataSetChanged();

                                    }
                                }).show();

                    }else{
                        // Removes by the current adapter position, which indexes wordsList as it
                        // stands now, including a list set by setFilter.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");

                        Drawable d_1 = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        d_1.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(d_1);
                    }
                    // Flips on every tap whichever branch ran; onBindViewHolder sets it again to
                    // match the row's saved state.
                    starred = !starred;

                }
            });
        }

        /**
         * Looks up the word and part-of-speech text views, the favourite button and the GIF view
         * by id; txtViewIcon and cardView are not assigned here.
         */
        private void compileViews(View item) {
            txtViewWord = item.findViewById(R.id.txtView_Word);
            txtViewPOS = item.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = item.findViewById(R.id.imgButton_Favourite);
            gif = item.findViewById(R.id.gifImageView);
        }


        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the holder is not
                // bound to an item, and that value is passed on unchanged.
                clickListener.itemClicked(view, this.getAdapterPosition());
            }
        }
    }



    public interface ClickListener {
        void itemClicked(View view, int position);
    }
    public void setListener(ClickListener clickiListener) {
        this.clickListener = clickiListener;
    }


    @NonNull
    @Override
    public ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View viewHolder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_mirutina, viewGroup, false);
        return new ItemsViewHolder(viewHolder);
    }



    @Override
    public void onBindViewHolder(@NonNull final ItemsViewHolder viewHolder, final int position) {
        Word currentWord = wordsList.get(position);
        viewHolder.txtViewWord.setText(currentWord.getWord());
        viewHolder.txtViewPOS.setText(currentWord.getPartOfSpeech());

        // The word's getGif value is opened as an asset path. try-with-resources closes the stream
        // whether the read succeeds or throws; on IOException, binding goes on to the favourite
        // icon.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {

            // Reads the whole file into memory, since the GIF view plays from a byte array.
            byte[] bytes = IOUtils.toByteArray(gifStream);
            viewHolder.gif.setBytes(bytes);
            viewHolder.gif.startAnimation();

        } catch (IOException e) {
        }

        // Icon, tag and starred are set together on each bind, so a recycled holder takes this
        // row's saved state rather than keeping the previous row's.
        if(checkFavouriteItem(currentWord)){
            Drawable d_1 = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            d_1.setBounds(0, 0, 24, 24);
            viewHolder.imgButtonFavourite.setBackground(d_1);
            viewHolder.imgButtonFavourite.setTag("filled");
            viewHolder.starred = true;

        }else{
            Drawable d_1 = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            d_1.setBounds(0, 0, 24, 24);
            viewHolder.imgButtonFavourite.setBackground(d_1);
            viewHolder.imgButtonFavourite.setTag("empty");
            viewHolder.starred = false;
        }


    }


    @Override
    public int getItemCount() {
        // Counts the current list, so after setFilter the row count follows the new list.
        return wordsList.size();
    }


    public boolean checkFavouriteItem(Word word){
        // Loads every saved word on each call, so each bind costs one full read of the store plus
        // a linear scan.
        ArrayList<Word> itemListDB = dbHandler.getWords();

        if (itemListDB != null) {
            // compare the word in the array list and db
            for (Word favItem : itemListDB) {

                // Matches by word text only, so a saved entry with equal text counts even if its
                // other fields differ; Objects.equals also treats two null texts as equal.
                // Example: if the store holds two words and the second has the same text as word,
                // the loop returns true on its second pass.
                if (Objects.equals(favItem.getWord(), word.getWord())) {
                    return true;
                }
            }
        }
        return false;
    }

    //for searching
    public void setFilter(List<Word> listItem) {
        // Only the reference changes; wordsListDB still points at the constructor's list.
        wordsList = listItem;
        // Rebinds all rows, which rereads the favourite state for each visible row.
        notifyDataSetChanged();
    }
}
