package com.veldanex.workoutsuspension.Dietas.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.veldanex.workoutsuspension.Dietas.model.Word;
import com.veldanex.workoutsuspension.Dietas.sqlite.DBSQLiteHandler;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference;
import com.veldanex.workoutsuspension.R;

import java.util.ArrayList;
import java.util.List;

//클래스 어댑터 recyclerView -- RecyclerView.Adapter의 하위 클래스
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemsViewHolder> {
    /**
     * Static, so the last listener set is shared by every adapter instance; setListener overwrites
     * it for all of them.
     */
    static ClickListener clickListener;
    public List<Word> favouriteWords= new ArrayList<Word>();
    int mPreviousPosition = -1;
    Context mContext;
    DBSQLiteHandler dbHandler;
    public ArrayList<Word> wordsListDB = new ArrayList<>();  //wordList DB -- ArrayList 배열리스트 사용/확인 (Word클래스가 있는)
    private List<Word> wordsList; //word List -- 여기 값이 들어와서 사용됨

    SharedPreference mSharedPreference;

    public RecyclerAdapter(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        this.mContext = context;
        dbHandler = new DBSQLiteHandler(mContext);
        // The cast fails with ClassCastException if the caller passes a List that is not an
        // ArrayList. Both fields then refer to the same list object.
        wordsListDB = (ArrayList<Word>) wordsList;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_dietas, parent, false);
        return new ItemsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        Word word = wordsList.get(position);

        holder.calorias.setText(word.getCalorias());  //칼로리 셋팅 (텍스트 뷰)
        holder.txtViewWord.setText(word.getTitulo());
        holder.txtViewPOS.setText(word.getTiempo());
        Glide.with(holder.itemView.getContext())
                .load(word.getImage())
                .into(holder.image);
        // Both the tag and the background are set on every bind, because a recycled holder would
        // otherwise keep the previous word's state.
        if (checkFavouriteItem(word)){
            Drawable top = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.press, null);
            // Bounds have no effect on a drawable used as a background; the view stretches it to
            // its own size.
            top.setBounds(0,0,24,24);
            holder.imgButtonFavourite.setBackground(top);
            holder.imgButtonFavourite.setTag("filled");//initialising the favourite button as filled
            holder.starred = true;
        }else {
            Drawable top = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.pres, null);
            top.setBounds(0,0,24,24);
            holder.imgButtonFavourite.setBackground(top);
            holder.imgButtonFavourite.setTag("empty");//initialising the favourite button as empty
            holder.starred = false;
        }
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtViewWord, txtViewPOS, calorias;
        ImageView image;
        ImageButton imgButtonFavourite;
        boolean starred = false;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            this.calorias = itemView.findViewById(R.id.calorias);
            this.txtViewWord = itemView.findViewById(R.id.txtView_Word);
            this.txtViewPOS = itemView.findViewById(R.id.txtView_PartOfSpeech);
            this.imgButtonFavourite = itemView.findViewById(R.id.imgButton_Favourite);
            this.image = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(this);

            // Toggle the favourite state of this row
            imgButtonFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click counts as adding only when the tag says "empty" and starred is still
                    // false; any other state removes. starred flips on every click and is set
                    // to the row's favourite state whenever the holder is rebound.
                    if (imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") && !starred){
                        //Adding the clicked word to favourite.
                        final Word addedWord = wordsList.get(getAdapterPosition());
                        dbHandler.addWord(addedWord);
                        imgButtonFavourite.setTag("filled");
                        Drawable top = ResourcesCompat.getDrawable(view.getResources(), R.drawable.press, null);
                        top.setBounds(0,0,24,24);
                        imgButtonFavourite.setBackground(top);
                        //추가했을때 snackbar로 화면 하단에서 보여줌
                        Snackbar.make(view, R.string.addToFavorites, Snackbar.LENGTH_LONG).setAction(R.string.eliminar, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the word that was added, even if the holder was rebound
                                // meanwhile. The rows are then rebound, so the tag goes back to
                                // "empty" and the next click adds.
                                dbHandler.removeWord(addedWord);
                                Drawable top = ResourcesCompat.getDrawable(view.getResources(), R.drawable.pres, null);
                                top.setBounds(0,0,24,24);
                                imgButtonFavourite.setBackground(top);
                                notifyDataSetChanged();
                            }
                        }).show();
                    }else {
                        //remove from favourite if already added.
                        dbHandler.removeWord(wordsList.get(getAdapterPosition()));
                        imgButtonFavourite.setTag("empty");
                        Drawable top = ResourcesCompat.getDrawable(view.getResources(), R.drawable.pres, null);
                        top.setBounds(0,0,24,24);
                        imgButtonFavourite.setBackground(top);
                    }
                    starred = !starred;
                }

            });
        }

        @Override
        public void onClick(View v) {
            // A click before setListener is called is ignored.
            if (clickListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while the layout is being updated,
                // and the listener receives it unchecked.
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    public boolean checkFavouriteItem(Word checkWord) {
        // Reads every saved word from the database for each bound row, so binding cost grows with
        // the number of favourites.
        ArrayList<Word> words = dbHandler.getWords();
        if(words!=null) {
            for (Word cw : words) {
                // Titles are string resource ids, so == compares their values.
                if (cw.getTitulo() == checkWord.getTitulo()) {
                    return true;
                }
            }
            return false;
        }
        else{
            return false;
        }
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public void setListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
