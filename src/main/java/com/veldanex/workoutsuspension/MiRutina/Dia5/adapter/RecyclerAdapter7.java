/*
 * Binds exercise rows (name, muscle-group text and a looping GIF read from the app's assets) and
 * lets the user add or remove each row from a SQLite-backed routine through DBSQLiteHandler5. On
 * every bind, onBindViewHolder asks checkFavouriteItem whether the row's word is already stored.
 * It then sets the button icon, the "filled" or "empty" tag and the holder's starred flag to
 * match. The favourite button's click handler reads that tag and flag to choose between adding and
 * removing, and a Snackbar action undoes an add. Row taps go to one ClickListener held in a static
 * field.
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

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter7 extends RecyclerView.Adapter<RecyclerAdapter7.ItemsViewHolder> {

    /**
     * Static, so a listener set through any instance serves every RecyclerAdapter7 and its holders
     * until it is replaced.
     */
    static ClickListener clickListener;
    SharedPreference5 mSharedPreference;
    public List<Word> favouriteWords = new ArrayList<>();
    int mPreviousPosition = -1;
    /**
     * Backs getItemCount, onBindViewHolder and the favourite button's position lookups; setFilter
     * swaps it for another list.
     */
    private List<Word> wordsList;
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    Context mContext;
    DBSQLiteHandler5 dbHandler;

    /**
     * The list must be an ArrayList, because it is also cast and stored as wordsListDB; any other
     * List type throws ClassCastException here.
     */
    public RecyclerAdapter7(Context context, List<Word> worldsList) {
        this.wordsList = worldsList;
        mContext = context;
        // One database handler per adapter, shared by checkFavouriteItem and the favourite
        // button's handlers.
        dbHandler = new DBSQLiteHandler5(mContext);
        wordsListDB = (ArrayList<Word>) worldsList;
    }



    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);
        ItemsViewHolder holder = new ItemsViewHolder(view);
        return holder;
    }



    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int i) {
        Word w = wordsList.get(i);
        holder.txtViewWord.setText(w.getWord() );
        holder.txtViewPOS.setText(w.getPartOfSpeech() );
        //Display gif in imgView from assets
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(i).getGif())){
            // The whole GIF is read into memory first, and GifImageView then animates from that
            // byte array.
            byte[] bytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException e) {

        }

        // Each bind runs a full database read through checkFavouriteItem, so a recycled holder
        // shows the stored state of its new row, not of its old one.
        if(checkFavouriteItem(w)){
            Drawable img = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            // Both branches set the tag and starred together, because the click handler adds only
            // when the tag is "empty" and starred is false.
            img.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(img);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        }else {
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
     * Loads every saved word and scans for one whose getWord() matches checkWord's with ==; no
     * other field is compared. A null result from the handler counts as not saved, and an empty
     * list falls through the loop to false.
     */
    public boolean checkFavouriteItem(Word checkWord){
        boolean check = false;
        ArrayList<Word> words = dbHandler.getWords();;
        if(words!=null){
            for (Word word : words) {
                if (word.getWord() == checkWord.getWord()) {
                    check = true;
                    break;
                }
            }
        }else{
            check = false;
        }

        return check;
    }



    /**
     * Writes the static field, so this replaces the listener for every adapter instance.
     */
    public void setListener(ClickListener clickListener) {
        RecyclerAdapter7.clickListener = clickListener;
    }

    /**
     * Replaces only wordsList, so wordsListDB still refers to the constructor's list. It then
     * rebinds every row, which re-queries each row's saved state.
     */
    public void setFilter(List<Word> searchList) {
        wordsList = searchList;
        notifyDataSetChanged();
    }



    public interface ClickListener{
        void itemClicked(View view, int position);
    }

    /**
     * Inner (non-static) so its handlers can reach the owning adapter's wordsList, dbHandler and
     * notifyDataSetChanged.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        GifImageView gif;
        TextView txtViewWord;
        TextView txtViewPOS;
        TextView txtViewIcon;
        CardView cardView;
        /**
         * Kept in step with the button tag; onBindViewHolder sets both before the holder is shown.
         */
        boolean starred = false;
        ImageButton imgButtonFavourite;

        public ItemsViewHolder(View view) {
            super(view);
            txtViewWord = (TextView) view.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) view.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) view.findViewById(R.id.imgButton_Favourite);
            //Gif
            gif = (GifImageView) view.findViewById(R.id.gifImageView);
            view.setOnClickListener(this);
            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Adds only when the tag reads "empty" and starred is false, and any other
                    // combination removes. Example: a row bound as saved has tag "filled" and
                    // starred true, so a tap takes the remove branch and starred then flips to
                    // false.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred) {
                        //Add word to db
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);

                        imgButtonFavourite.setTag("filled");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        img.setBounds( 0, 0, 24, 24);
                        imgButtonFavourite.setBackground( img );
                        Snackbar.make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //Remove word from db
                                        dbHandler.removeWord(addedWord);

                                        Drawable img = ResourcesCompat.getDrawable(v.getResources(),R.drawable.ic_add, null);
                                        img.setBounds(0, 0, 24, 24);
                                        // The undo resets the icon, and the rebind sets the tag
                                        // back to "empty" and starred to false, so the next tap on
                                        // the button adds.
                                        imgButtonFavourite.setBackground( img );
                                        // Rebinding every row re-reads the database, so tags and
                                        // starred flags match what is now stored.
                                        notifyDataSetChanged();
                                    }
                                })
                                .show();
                    }else{
                        //Remove word from db
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));

                        imgButtonFavourite.setTag("empty");
                        Drawable img = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        img.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground( img );
                    }
                    // starred belongs to the ViewHolder, but onBindViewHolder sets it to match the
                    // row it now shows (true with "filled", false with "empty").
                    starred = !starred;
                }
            });
        }

        /**
         * Forwards row taps with the holder's current adapter position; taps are dropped while no
         * listener is set.
         */
        @Override
        public void onClick(View v) {
            if(clickListener != null){
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }



}
