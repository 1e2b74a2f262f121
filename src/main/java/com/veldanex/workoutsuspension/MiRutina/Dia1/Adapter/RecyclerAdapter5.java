/*
 * Displays Word rows with a title, a part-of-speech label, a GIF read from the app's assets and a
 * button that adds or removes the word in the DBSQLiteHandler store. Each bind asks
 * checkFavouriteItem whether the word is stored and sets the button's icon, its "filled" or
 * "empty" tag and the holder's starred flag. The button's click handler reads that tag and flag to
 * choose add or remove. After an add it shows a Snackbar whose action removes the word and rebinds
 * all rows. Row clicks go to one static ClickListener shared by every instance of this class.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia1.Adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter5 extends RecyclerView.Adapter<RecyclerAdapter5.ItemsViewHolder> {

    /**
     * Backs every row; setFilter replaces it, and click positions index whichever list is current.
     */
    private List<Word> wordsList;
    Context mContext;
    DBSQLiteHandler dbHandler;
    SharedPreference mSharedPreference;
    public List<Word> favouriteWords = new ArrayList<>();

    /**
     * One listener for all instances: calling setListener on any adapter of this class replaces it
     * for every one.
     */
    static ClickListener clickListener;
    int mPreviousPosition = -1;
    public ArrayList<Word> wordsListDB = new ArrayList<Word>();

    public RecyclerAdapter5(Context context, List<Word> list) {
        this.wordsList = list;
        this.mContext = context;
        dbHandler = new DBSQLiteHandler(mContext);

        // The caller must pass an ArrayList, or this cast throws ClassCastException; both fields
        // then share one list object.
        wordsListDB = (ArrayList<Word>) list;

    }

    @NonNull
    @Override
    public RecyclerAdapter5.ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View view  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_mirutina, parent,false);

        return new RecyclerAdapter5.ItemsViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerAdapter5.ItemsViewHolder holder, int position) {
        Word word = wordsList.get(position);

        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());
        // If the asset named by getGif() can't be opened or read, the exception is swallowed and
        // only the GIF update is skipped; text and button state are still bound.
        try (InputStream inputStream =
                mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] bytes = IOUtils.toByteArray(inputStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException e) {
        }

        // State comes from the database on every bind, and both branches set icon, tag and
        // starred, so a recycled holder's old values are always overwritten.
        if (checkFavouriteItem(word)) {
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

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        TextView txtViewIcon;
        TextView txtViewWord;
        TextView txtViewPOS;
        GifImageView gif;

        ImageButton imgButtonFavourite;
        boolean starred = false;

        public ItemsViewHolder(View view){
            super(view);
            txtViewWord = view.findViewById(R.id.txtView_Word);
            txtViewPOS = view.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = view.findViewById(R.id.imgButton_Favourite);

            gif = view.findViewById(R.id.gifImageView);

            view.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds only when the tag is "empty" and starred is false. Example: a row bound
                    // as not stored has "empty" and false, so a click adds it and leaves "filled"
                    // and true. The next click removes it and returns both to "empty" and false.
                    if ((imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty")) && starred == false){
                        // Final so the Snackbar action removes this exact word even if positions
                        // change before the action is tapped.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");

                        Drawable drawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
                        drawable.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(drawable);

                        Snackbar.make(v, R.string.addToRoutine,
                                Snackbar.LENGTH_LONG)
                                .setAction(R.string.eliminar, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The undo path removes the added word and resets the icon.
                                        // The rebind sets the tag back to "empty", so the next
                                        // click adds.
                                        dbHandler.removeWord(addedWord);

                                        Drawable drawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                                        drawable.setBounds(0, 0, 24, 24);
                                        imgButtonFavourite.setBackground(drawable);
                                        // The rebind also re-derives starred from the database.
                                        // Starred was flipped to true after the add, so without
                                        // the rebind the next click would take the remove branch
                                        // instead of adding.
                                        notifyDataSetChanged();
                                    }

                                }).show();

                    } else {
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable drawable = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                        drawable.setBounds(0, 0, 24, 24);
                        imgButtonFavourite.setBackground(drawable);

                    }

                    // Runs after both branches, so starred ends opposite to its value before the
                    // click.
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
     * Matches by getWord() text against every stored word, loaded afresh on each call and so on
     * each bind; a null list from the handler yields false.
     */
    public boolean checkFavouriteItem(Word word){
        boolean check = false;
        List<Word> fav = dbHandler.getWords();
        if(fav != null){
            for (Word cn : fav) {
                if (Objects.equals(cn.getWord(), word.getWord())) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    public void setListener(ClickListener listener) {
        RecyclerAdapter5.clickListener = listener;
    }
    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * Swaps the list reference without copying and rebinds all rows; wordsListDB keeps the
     * constructor's list.
     */
    public void setFilter(List<Word> listItem) {
        wordsList = listItem;
        notifyDataSetChanged();
    }
}
