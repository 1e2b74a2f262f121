/*
 * Binds a list of Word entries to rows of list_row_mirutina. Each row shows two string resources,
 * an animated GIF read from the app's assets, and an add/delete button that reflects whether the
 * word is stored through DBSQLiteHandler2. On each bind, checkFavouriteItem queries the database
 * to choose the button's icon, its tag ("filled" or "empty") and the holder's starred flag. The
 * button's click listener then reads that tag and flag to choose between addWord and removeWord,
 * and offers a Snackbar undo after an add. Row clicks go to one ClickListener kept in a static
 * field, and setFilter swaps the displayed list.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia2.adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler2;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter7 extends RecyclerView.Adapter<RecyclerAdapter7.ItemsViewHolder> {
    Context mContext;
    SharedPreference2 mSharedPreference;
    /**
     * The list that rows are built from and that click positions index into. setFilter replaces
     * it, while wordsListDB keeps the constructor's list.
     */
    private List<Word> wordsList;
    public List<Word> favouriteWords = new ArrayList<>();
    DBSQLiteHandler2 dbHandler;
    int mPreviousPosition = -1;
    /**
     * Holds the constructor's list through a cast, so construction throws ClassCastException when
     * the given List is not an ArrayList.
     */
    public ArrayList<Word> wordsListDB = new ArrayList<>();

    public RecyclerAdapter7(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        mContext = context;
        // One database handler per adapter, used by checkFavouriteItem on every bind and by the
        // button listeners.
        dbHandler = new DBSQLiteHandler2(mContext);
        wordsListDB = (ArrayList<Word>) wordsList;
    }

    @NonNull
    @Override
    public ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_mirutina, viewGroup, false);
        ItemsViewHolder viewHolder = new ItemsViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemsViewHolder itemsViewHolder, int position) {
        Word w = wordsList.get(position);
        itemsViewHolder.txtViewWord.setText(w.getWord());
        itemsViewHolder.txtViewPOS.setText(w.getPartOfSpeech());


        // getGif() is opened as an asset path. The whole file is read into memory because setBytes
        // takes the complete GIF as a byte array, and try-with-resources closes the stream
        // afterwards.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] bytes = IOUtils.toByteArray(gifStream);

            itemsViewHolder.gif.setBytes(bytes);
            itemsViewHolder.gif.startAnimation();
        } catch (IOException e) {

        }

        // The stored state sets the icon, the tag and starred together, so the button listener in
        // ItemsViewHolder sees matching values for this row.
        if(checkFavouriteItem(w)) {
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            img.setBounds( 0, 0,  24,  24 );
            itemsViewHolder.imgButtonFavourite.setBackground(img);
            itemsViewHolder.imgButtonFavourite.setTag("filled");
            itemsViewHolder.starred = true;
        }
        else{
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            img.setBounds( 0, 0,  24,  24 );
            itemsViewHolder.imgButtonFavourite.setBackground(img);
            itemsViewHolder.imgButtonFavourite.setTag("empty");
            itemsViewHolder.starred = false;
        }

    }

    @Override
    public int getItemCount() {
        // Counts the current wordsList, so after setFilter the count follows the new list.
        return wordsList.size();
    }

    /**
     * Caches the row's views and forwards whole-row clicks. The favourite button gets its own
     * listener in the constructor.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView txtViewIcon;
        TextView txtViewWord;
        TextView txtViewPOS;
        GifImageView gif;
        ImageButton imgButtonFavourite;
        CardView cardView;

        public ItemsViewHolder(@NonNull final View itemView) {
            super(itemView);

            txtViewWord = (TextView) itemView.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView)  itemView.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) itemView.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView)  itemView.findViewById(R.id.gifImageView);

            // The holder itself handles whole-row clicks; see onClick below.
            itemView.setOnClickListener(this);



            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The add branch runs only when both the tag and the flag say not stored;
                    // every other combination removes. Example: a row bound as stored has tag
                    // "filled" and starred true, so a click removes it, sets the tag to "empty"
                    // and flips starred to false, and the next click adds it.
                    if(imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred){
                        // getAdapterPosition gives the holder's current index in wordsList at
                        // click time. The word is kept in a final local so the undo action can
                        // still reach it later.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        img.setBounds( 0, 0,  24,  24 );
                        imgButtonFavourite.setBackground(img);

                        // A duration of 0 equals Snackbar.LENGTH_LONG.
                        Snackbar.make(v, R.string.addToRoutine,
                                0).setAction(R.string.eliminar, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Removes the word that was added, not the one at the holder's
                                // position when the undo action runs.
                                dbHandler.removeWord(addedWord);
                                Drawable img = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                img.setBounds( 0, 0,  24,  24 );
                                imgButtonFavourite.setBackground(img);
                                // Undo changes the icon but not the tag or starred.
                                // notifyDataSetChanged rebinds every row, and onBindViewHolder
                                // then resets the tag and starred from the database.
                                notifyDataSetChanged();
                            }
                        }).show();
                    }
                    else{
                        // Removes the word at the holder's current position. Removal offers no
                        // Snackbar undo.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        img.setBounds( 0, 0,  24,  24 );
                        imgButtonFavourite.setBackground(img);
                    }

                    // starred flips on every click and is kept per holder. Binding sets it to the
                    // row's saved state, so a recycled holder does not keep its old value.
                    starred = !starred;

                }
            });

        }

        /**
         * This holder's copy of the stored state. It is written on every bind and flipped on every
         * button click.
         */
        boolean starred = false;

        @Override
        public void onClick(View v) {
            // clickListener is static, so whichever listener was set last receives row clicks from
            // every RecyclerAdapter7 instance. With none set, row clicks do nothing.
            if(clickListener != null){
                clickListener.itemClicked(v, getAdapterPosition());
            }

        }
    }

    public interface  ClickListener{
        /**
         * posicion is the adapter position at click time, an index into the adapter's current
         * wordsList.
         */
        void itemClicked(View view, int posicion);
    }

    static  ClickListener clickListener;

    public void setListener(ClickListener listener) {
        // Writing through this still sets the single static field shared by all instances.
        this.clickListener = listener;
    }

    /**
     * Loads all stored words and scans them in order, returning true at the first entry whose
     * getWord() matches checkWord's. A null result from getWords() counts as not stored. It runs
     * on every bind, so each bind costs one full read of the stored words.
     */
    public boolean checkFavouriteItem(Word checkWord){
        boolean check = false;
        ArrayList<Word> words = dbHandler.getWords();
        if(words!=null) {
            for (Word w : words) {
                if (w.getWord() == checkWord.getWord()) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    public void setFilter(List<Word> listaPalabras){
        // Points the adapter at the given list without copying it and rebinds all rows.
        // wordsListDB still refers to the constructor's list.
        wordsList = listaPalabras;
        notifyDataSetChanged();
    }

}
