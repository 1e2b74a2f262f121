/*
 * Shows a list of Word rows, each with two text fields, an animated GIF read from the app's
 * assets, and a button that adds the row's word to a DBSQLiteHandler3 store or removes it. On
 * every bind, checkFavouriteItem reads the stored list to decide the button's icon and its
 * 'filled' or 'empty' tag. The button's click handler reads that tag, together with the holder's
 * starred flag, to choose between adding and removing. Adding shows a Snackbar whose action
 * removes the word again, and removing also drops the row from the list. Row taps go to one static
 * ClickListener, set through setListener.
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
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity3;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Lists the given words and marks each row as stored or not, going by whether its word's string
 * resource id is found in the DBSQLiteHandler3 list.
 */
public class RecyclerAdapterFavourite3 extends RecyclerView.Adapter<RecyclerAdapterFavourite3.ItemsViewHolder> {


    Context mContext;
    /**
     * Static, so one listener serves every RecyclerAdapterFavourite3 instance; it stays null until
     * setListener is called, and row taps do nothing while it is null.
     */
    static ClickListener clickListener;
    /**
     * The field holds the caller's list by reference, so removing a row in the click handler also
     * removes it from the caller's list.
     */
    private List<Word> wordsList;

    /**
     * One handler per adapter, built in the constructor; binding reads from it and the button
     * handler writes to it.
     */
    DBSQLiteHandler3 dbHandler;
    public List<Word> favouriteWords = new ArrayList<Word>();

    int mPreviousPosition = -1;

    public RecyclerAdapterFavourite3(Context mContext, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = mContext;
        dbHandler = new DBSQLiteHandler3(this.mContext);
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);
        return new ItemsViewHolder(v);
    }

    // Load data into each row
    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        Word tempWord = wordsList.get(position);
        holder.txtViewWord.setText(tempWord.getWord());
        holder.txtViewPOS.setText(tempWord.getPartOfSpeech());

        // The GIF path is opened from the assets folder, and try-with-resources closes the stream
        // even when reading fails; any IOException is dropped, so the row keeps its text without
        // an animation.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(gifBytes);
            holder.gif.startAnimation();

        } catch (IOException e) {}

        // The 'filled' or 'empty' tag set here is what the button's click handler reads later, so
        // icon and tag are set together on every bind.
        if(checkFavouriteItem(tempWord)){

            int newWidth = 24; // Set this to desired width.
            int newHeight = 24; // Set this to desired height.
            Drawable dr = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            dr.setBounds(0, 0, newWidth, newHeight);
            holder.imgButtonFavourite.setBackground(dr);
            holder.imgButtonFavourite.setTag("filled");

        } else {

            int newWidth = 24; // Set this to desired width.
            int newHeight = 24; // Set this to desired height.
            Drawable dr = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            dr.setBounds(0, 0, newWidth, newHeight);
            holder.imgButtonFavourite.setBackground(dr);
            holder.imgButtonFavourite.setTag("empty");
        }
    }

    // Get Total number
    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    /**
     * Matches only on the word's string resource id (==). A null list from the handler gives
     * false. The stored list is fetched again on every call, so every bind reads it once.
     */
    public boolean checkFavouriteItem(Word tempWord)
    {
        boolean check=false;

        ArrayList<Word> words = dbHandler.getWords();
        if(words!=null){
            // Stops at the first match, so a word stored twice still counts once.
            for(Word wo: words){
                if(wo.getWord() == tempWord.getWord()){
                    check=true;
                    break;
                }
            }
        }
        return check;
    }

    // ViewHolder Class
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtViewIcon;
        EditText editText;
        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;
        CardView cardView;
        GifImageView gif;
        /**
         * Flipped at the end of every button tap except the early return in the remove branch;
         * onBindViewHolder never resets it, so its value stays with the holder when the holder is
         * rebound to another row.
         */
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
                    // Adds only when the tag reads 'empty' (ignoring case) and starred is false;
                    // every other case falls to the remove branch. Example: a new holder bound as
                    // 'empty' adds on the first tap and sets starred to true; the second tap then
                    // sees 'filled' and removes.
                    if(imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred){

                        dbHandler.addWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("filled");

                        int newWidth = 24; // Set this to desired width.
                        int newHeight = 24; // Set this to desired height.
                        Drawable dr = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        dr.setBounds(0, 0, newWidth, newHeight);
                        imgButtonFavourite.setBackground(dr);


                        // The Snackbar's action removes the word at the holder's current position
                        // from the store and puts the add icon back; the row stays in wordsList.
                        Snackbar snackbar = Snackbar
                                .make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));

                                        int newWidth = 24; // Set this to desired width.
                                        int newHeight = 24; // Set this to desired height.
                                        Drawable dr = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                        dr.setBounds(0, 0, newWidth, newHeight);
                                        imgButtonFavourite.setBackground(dr);
                                    }
                                });
                        snackbar.show();


                    } else {
                        // Returns before anything changes, starred included, when the holder no
                        // longer has a position in the adapter.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        // Order is store, then list, then RecyclerView: the notify calls come
                        // after the list shrinks so that getItemCount already matches. Example:
                        // with 5 rows and a tap at position 1, the word leaves the store, the list
                        // drops to 4 and row 1 is animated out.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        wordsList.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        notifyItemRangeChanged(getAdapterPosition(), wordsList.size());

                        imgButtonFavourite.setTag("empty");
                        int newWidth = 24; // Set this to desired width.
                        int newHeight = 24; // Set this to desired height.
                        Drawable dr = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        dr.setBounds(0, 0, newWidth, newHeight);
                        imgButtonFavourite.setBackground(dr);

                    }
                    starred = !starred;

                }
            });
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    /**
     * Callback for whole-row taps; setListener's parameter type means FavouriteListActivity3
     * implements it.
     */
    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public void setListener(FavouriteListActivity3 favouriteListActivity) {
        // Writes the static field, so it replaces the listener for every instance of this adapter,
        // not only this one.
        RecyclerAdapterFavourite3.clickListener = favouriteListActivity;
    }
}
