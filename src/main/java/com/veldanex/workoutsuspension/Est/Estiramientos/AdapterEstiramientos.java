/*
 * Binds a list of Word entries to rows that each show a title, four further text fields and an
 * animated GIF read from the app's assets. The constructor stores the list it receives without
 * copying it, so later changes to that list appear once the adapter is notified. Row clicks go
 * through a static ClickListener set by setListener, which every instance of this adapter shares.
 */
package com.veldanex.workoutsuspension.Est.Estiramientos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.Entrenamientos.Datos.Word;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class AdapterEstiramientos extends RecyclerView.Adapter<AdapterEstiramientos.ItemsViewHolder> {

    public List<Word> favouriteWords = new ArrayList<>();
    private List<Word> wordsList;
    Context mContext;
    int mPreviousPosition = -1;
    public ArrayList<Word> wordsListDB = new ArrayList<>();
    /**
     * Because this field is static, calling setListener on any instance replaces the listener for
     * all instances, and the listener stays referenced after an adapter is gone.
     */
    static ClickListener clickListener;

    public AdapterEstiramientos(Context context, List<Word> wordsList) {
        this.wordsList = wordsList;
        mContext = context;
        // The cast requires the caller to pass an ArrayList, or it throws ClassCastException;
        // afterwards wordsListDB and wordsList refer to the same list object.
        wordsListDB = (ArrayList) wordsList;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rutina_est, parent, false);
        return new ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemsViewHolder holder, final int position) {

        Word current = wordsList.get(position);

        holder.titulo.setText(wordsList.get(position).getTitulo());
        holder.cantidad.setText(wordsList.get(position).getCantidad());
        holder.cantidad_a.setText(wordsList.get(position).getCantidad_a());
        holder.series.setText(wordsList.get(position).getSeries());
        holder.series_a.setText(wordsList.get(position).getSeries_a());



        // getGif is a path relative to the assets folder. The whole file is read into a byte array
        // and handed to the view, which then starts animating. If the asset fails to open or read,
        // it is skipped silently, and the text fields stay bound with no new GIF set on the
        // recycled view.
        try {
            byte[] gifData = IOUtils.toByteArray(this.mContext.getAssets().open(wordsList.get(position).getGif()));
            holder.gif.setBytes(gifData);
            holder.gif.startAnimation();
        } catch (IOException ex) { }



    }

    @Override
    public int getItemCount() {
        // This is the size of the same list the constructor received, so it tracks changes made to
        // it elsewhere.
        return wordsList.size();
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titulo, cantidad, cantidad_a, series, series_a;
        GifImageView gif;

        public ItemsViewHolder(View itemView) {
            super(itemView);

            titulo = (TextView) itemView.findViewById(R.id.titulo);
            cantidad = (TextView) itemView.findViewById(R.id.cantidad);
            cantidad_a = (TextView) itemView.findViewById(R.id.cantidad_a);
            series = (TextView) itemView.findViewById(R.id.series);
            series_a = (TextView) itemView.findViewById(R.id.series_a);
            gif = (GifImageView) itemView.findViewById(R.id.gifImageView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until a listener is set. The position passed on can be
            // RecyclerView.NO_POSITION (-1) if the row has no current position.
            if (clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public void setListener(ClickListener clickListener) {
        AdapterEstiramientos.clickListener = clickListener;
    }

}
