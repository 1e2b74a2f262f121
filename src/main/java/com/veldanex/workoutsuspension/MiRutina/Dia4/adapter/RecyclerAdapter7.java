package com.veldanex.workoutsuspension.MiRutina.Dia4.adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler4;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Adapter for the exercise cards. It shows wordsList and toggles each card's membership in the
 * DBSQLiteHandler4 store through the add/remove button.
 */
public class RecyclerAdapter7 extends RecyclerView.Adapter<RecyclerAdapter7.ItemsViewHolder> {

    public List<Word> favouriteWords = new ArrayList<>();
    int mPreviousPosition = -1;
    SharedPreference4 mSharedPreference;
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    DBSQLiteHandler4 dbHandler;

    private List<Word> wordsList;
    Context mContext;
    static ClickListener clickListener;

    /**
     * The given list must be an ArrayList, because it is cast for wordsListDB. Both fields then
     * refer to the same list object as wordsList until setFilter replaces wordsList.
     */
    public RecyclerAdapter7(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext= context;
        // One handler is opened per adapter and used for every lookup, add and remove below.
        dbHandler= new DBSQLiteHandler4(mContext);
        wordsListDB =(ArrayList)wordsList;
    }

    @Override
    public RecyclerAdapter7.ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_mirutina, parent, false);
        return new RecyclerAdapter7.ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter7.ItemsViewHolder holder, int position) {
        // position indexes wordsList, so after setFilter it indexes the filtered list.
        final Word word = wordsList.get(position);
        holder.txtViewWord.setText(word.getWord());
        holder.txtViewPOS.setText(word.getPartOfSpeech());

        // The GIF is read from assets by the file name stored in the Word. If the asset cannot be
        // opened, the view is left without new bytes and the rest of the row still binds.
        try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
            byte[] bytes = IOUtils.toByteArray(gifStream);
            holder.gif.setBytes(bytes);
            holder.gif.startAnimation();
        } catch (IOException e) {

        }

        // The icon and tag are set on every bind because holders are recycled. The tag is what the
        // favourite click handler reads to decide between adding and removing.
        if (checkFavouriteItem(word)) {
            Drawable favoriteIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);
            // Both branches use the same 24 by 24 bounds so the two icons swap without changing
            // size.
            favoriteIcon.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(favoriteIcon);
            holder.imgButtonFavourite.setTag("filled");
            holder.starred = true;
        } else {
            Drawable favoriteIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);
            favoriteIcon.setBounds(0, 0, 24, 24);
            holder.imgButtonFavourite.setBackground(favoriteIcon);
            holder.imgButtonFavourite.setTag("empty");
            holder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    /**
     * Holds the row views. It sends row clicks to the shared static listener and handles the
     * add/remove button itself.
     */
    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        CardView cardView;
        TextView txtViewIcon;
        TextView txtViewWord;
        TextView txtViewPOS;
        ImageButton imgButtonFavourite;
        GifImageView gif;
        /**
         * starred is per holder, not per item; onBindViewHolder sets it to match the saved state
         * of each row it binds.
         */
        boolean starred = false;

        public ItemsViewHolder(View view) {
            super(view);

            txtViewWord= view.findViewById(R.id.txtView_Word);
            txtViewPOS= view.findViewById(R.id.txtView_PartOfSpeech);
            imgButtonFavourite = view.findViewById(R.id.imgButton_Favourite);
            gif= view.findViewById(R.id.gifImageView);

            // Row clicks go through onClick below. The favourite button has its own listener and
            // does not trigger a row click.
            view.setOnClickListener(this);

            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //Por defecto tendra un tag de "vacio" que le indicara el clickListener de agregar.
                //Al clickearse se activara el metodo de agregar elemento a la DB.
                if ((imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty")) && (starred == false)) {
                    //Agregar el elemento a la DB. Recibe el dato convertido al tipo Word. Elemento de la lista
                    //que contiene todos los elementos.
                    final Word addedWord = wordsList.get(getAdapterPosition());
                    dbHandler.addWord(addedWord);
                    //Cambia el tag de la imgButton para que ahora este "lleno"
                    imgButtonFavourite.setTag("filled");
                    //Cambia el icono
                    Drawable favoriteIcon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_delete, null);
                    // Bounds match the ones used in onBindViewHolder.
                    favoriteIcon.setBounds(0, 0, 24, 24);
                    imgButtonFavourite.setBackground(favoriteIcon);
                    //Se muestra un aviso con la opcion de eliminar lo agregado.
                    Snackbar.make(view, R.string.addToRoutine, Snackbar.LENGTH_LONG).setAction(R.string.eliminar, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Eliminar el elemento de la DB.
                            dbHandler.removeWord(addedWord);
                            // The snackbar undo removes the row and swaps the icon, and the rebind
                            // sets the tag back to "empty".
                            Drawable favoriteIcon = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
                            favoriteIcon.setBounds(0, 0, 24, 24);
                            imgButtonFavourite.setBackground(favoriteIcon);
                            notifyDataSetChanged();
                        }
                    }).show();
                } else {
                    //Eliminar el elemento de la DB.
                    dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                    imgButtonFavourite.setTag("empty");
                    //Cambia el icono
                    Drawable favoriteIcon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
                    favoriteIcon.setBounds(0, 0, 24, 24);
                    imgButtonFavourite.setBackground(favoriteIcon);
                }
                // Flipped after either branch, so the next click takes the other path only while
                // the tag agrees.
                starred=!starred;
            }
        });}

        @Override
        public void onClick(View v) {
            // No listener set means row clicks are ignored.
            if (clickListener != null) {
                // getAdapterPosition can differ from the bound position if the data changed since
                // binding.
                clickListener.itemClicked(v, this.getAdapterPosition());
            }
        }
    }

    //Revisa el arrayList con el descripcion de los ejercicios que se agregaron a la DB de sqlite para ir marcando
    //mediante el icono correspondiente cuando estan agregados en la DB.
    public boolean checkFavouriteItem(Word checkWord) {
        // Queries the database on every call, so each bind does a full read of the stored words.
        boolean check = false;
        ArrayList<Word> words = dbHandler.getWords();
        if (words != null) {
            for (Word word : words) {
                // getWord is compared by value here, as the fragments pass it to putInt.
                if (word.getWord() == checkWord.getWord()) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    public interface ClickListener{
        void itemClicked(View view, int position);
    }

    public void setListener(ClickListener clickListener){
        // The listener is static, so setting it on any instance replaces it for every
        // RecyclerAdapter7.
        RecyclerAdapter7.clickListener= clickListener;
    }

    //Reemplaza la lista mostrada por la lista recibida.
    public void setFilter(List<Word> listaSearch){
        // The new list is shown as given and is not copied. wordsListDB still refers to the
        // original list.
        wordsList=listaSearch;
        notifyDataSetChanged();
    }


}
