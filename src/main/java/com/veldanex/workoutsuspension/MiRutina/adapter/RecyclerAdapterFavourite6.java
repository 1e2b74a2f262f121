/*
 * Shows a list of Word items as rows holding a name, a part-of-speech text, an animated gif read
 * from assets and a button that adds or removes the item in the DBSQLiteHandler6 database.
 * onCreateViewHolder inflates each row and ItemsViewHolder wires its clicks. onBindViewHolder
 * fills the row and asks checkFavouriteItem whether the item is stored, marking the button with
 * the tag "filled" or "empty". The button's click handler reads that tag and writes to the
 * database; on removal it also drops the row from wordsList, which is the caller's own list. Row
 * taps go to one static ClickListener shared by every instance.
 */
package com.veldanex.workoutsuspension.MiRutina.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.veldanex.workoutsuspension.MiRutina.favouriteList.FavouriteListActivity6;
import com.veldanex.workoutsuspension.MiRutina.model.Word;
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapterFavourite6 extends RecyclerView.Adapter<RecyclerAdapterFavourite6.ItemsViewHolder> {

    /**
     * Rows shown by the adapter, kept by reference, so rows removed in the holder's click handler
     * also disappear from the list the caller passed in.
     */
    private List<Word> wordsList;
    Context mContext;
    public List<Word> favouriteWords = new ArrayList<>();
    int mPreviousPosition = -1;

    /**
     * Static, so setListener on any adapter of this class replaces the receiver for all of them;
     * while it is null, row taps are ignored.
     */
    static ClickListener clickListener;

    DBSQLiteHandler6 dbHandler;

    public RecyclerAdapterFavourite6(Context mContext, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = mContext;
        // Each adapter opens its own database helper on the given context; checkFavouriteItem and
        // both click handlers go through it.
        dbHandler = new DBSQLiteHandler6(this.mContext);
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_mirutina, parent, false);

        return new ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position){

        Word words = wordsList.get(position);
        holder.txtViewWord.setText(words.getWord());
        holder.txtViewPOS.setText(words.getPartOfSpeech());
        // The asset path comes from getGif(). If it can't be opened or read, the IOException is
        // swallowed and setBytes is skipped, but the text and button are still bound.
        try (InputStream inputStream =
                mContext.getAssets().open(wordsList.get(position).getGif())) {
            //Cargamos el gif
            byte[] bytes = IOUtils.toByteArray(inputStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException ex) {
        }

        // The tag set here is what the button's click handler reads to choose between adding and
        // removing, so both branches set it along with the icon.
        if (checkFavouriteItem(words)) {
            Drawable d = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            d.setBounds(0, 0, 24, 24); // drawing boundaries to fit ImageButton's border
            holder.imgButtonFavourite.setBackground(d);
            holder.imgButtonFavourite.setTag("filled");
        } else {
            Drawable d = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            d.setBounds(0, 0, 24, 24); // drawing boundaries to fit ImageButton's border
            holder.imgButtonFavourite.setBackground(d);
            holder.imgButtonFavourite.setTag("empty");
        }


    }

    @Override
    public int getItemCount(){
        return wordsList.size();
    }

    //Comprueba si el ejercicio está guardado en la base de datos
    public boolean checkFavouriteItem(Word checkWord){

        boolean check = false;
        // Reads every stored word on each call, so each bind costs one full query plus a linear
        // scan. Matching is by getWord() only, and Objects.equals treats two null names as equal.
        // A null or empty result gives false.
        ArrayList<Word> wordsList = dbHandler.getWords();
        if(wordsList != null) {
            for(Word word: wordsList){
                if(Objects.equals(word.getWord(), checkWord.getWord())){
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
    /**
     * Takes FavouriteListActivity6, which must implement ClickListener for this assignment to
     * compile, and stores it in the shared static field.
     */
    public void setListener(FavouriteListActivity6 c) {
        clickListener = c;
    }


    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtViewWord, txtViewPOS, txtViewIcon;
        EditText editText;
        GifImageView gif;
        CardView cardView;
        ImageButton imgButtonFavourite;

        /**
         * Flips after every button tap. Starting false, a first tap on an "empty" button adds the
         * word and sets it to true; the next tap then takes the removal branch whatever the tag
         * says, and sets it back to false.
         */
        boolean starred = false;

        public ItemsViewHolder(View v){
            super(v);
            txtViewWord = (TextView) v.findViewById(R.id.txtView_Word);
            txtViewPOS = (TextView) v.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = (ImageButton) v.findViewById(R.id.imgButton_Favourite);
            gif = (GifImageView) v.findViewById(R.id.gifImageView);

            v.setOnClickListener(this);

            // Funcionalidad del imageButton de favoritos
            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Cuando pulsamos lo añadimos/eliminamos a la base de datos y cambiamos el icono
                    // Al pulsar add cambiamos a delete y mostramos el mensaje addToRoutine
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred) {
                        // Add branch: the word at the holder's current position is written to the
                        // database, then the tag and icon switch to the delete state so that later
                        // taps and binds agree.
                        dbHandler.addWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("filled");
                        Drawable d = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);
                        d.setBounds(0, 0, 24, 24); // drawing boundaries to fit ImageButton's border
                        imgButtonFavourite.setBackground(d);

                        // The Snackbar action removes the same word from the database and restores
                        // the add icon. It looks up the position again at the moment the action is
                        // tapped.
                        Snackbar.make(view, R.string.addToRoutine, Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));

                                        Drawable d = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                                        d.setBounds(0, 0, 24, 24); // drawing boundaries to fit ImageButton's border
                                        imgButtonFavourite.setBackground(d);

                                    }
                                })
                                .show();

                    } else {
                        // NO_POSITION means the holder is no longer tied to a row, for instance
                        // while a removal is running; returning here keeps wordsList from being
                        // indexed with -1.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Al pulsar delete lo quitamos de la lista y cambiamos a añadir
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        // The entry is removed from the list before the notifications, so
                        // getItemCount already reports the smaller size when RecyclerView handles
                        // them.
                        wordsList.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        notifyItemRangeChanged(getAdapterPosition(), wordsList.size());
                        imgButtonFavourite.setTag("empty");
                        Drawable d = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                        d.setBounds(0, 0, 24, 24); // drawing boundaries to fit ImageButton's border
                        imgButtonFavourite.setBackground(d);

                    }
                    starred = !starred;
                }
            });

        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Passes the holder's current adapter position, which can be NO_POSITION if the
                // row is being removed.
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }

    }

}
