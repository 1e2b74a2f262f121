/*
 * Shows a list of Word entries as cards, each with two text resources, an animated GIF read from
 * the app's assets, and an add/delete button that tracks whether the entry is stored through
 * DBSQLiteHandler6. On every bind, checkFavouriteItem reads the stored list and sets the button's
 * icon, its tag and the holder's starred flag. The button's own click handler then adds or removes
 * the entry, swaps the icon and offers a Snackbar undo after an add. Row taps go to a single
 * static ClickListener that every instance of this adapter shares.
 */
package com.veldanex.workoutsuspension.MiRutina.Dia6.adapter;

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
import com.veldanex.workoutsuspension.MiRutina.sqlite.DBSQLiteHandler6;
import com.veldanex.workoutsuspension.MiRutina.utility.SharedPreference6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RecyclerAdapter7 extends RecyclerView.Adapter<RecyclerAdapter7.ItemsViewHolder> {
	/**
	 * Static, so calling setListener on any instance replaces the listener for all instances.
	 */
	static ClickListener clickListener;
	Context mContext;
	public List<Word> favouriteWords = new ArrayList<>();
	DBSQLiteHandler6 dbHandler;
	int mPreviousPosition = -1;
	private List<Word> wordsList;
	public ArrayList<Word> wordsListDB = new ArrayList<>();

	SharedPreference6 mSharedPreference;

	public RecyclerAdapter7(Context context, List<Word> wordsList) {
		this.wordsList = wordsList;
		this.mContext = context;
		dbHandler = new DBSQLiteHandler6(mContext);
		// This cast throws ClassCastException unless the caller passes an ArrayList. It stores the
		// same list object, not a copy.
		wordsListDB = (ArrayList<Word>) wordsList;
	}

	@Override
	public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_row_mirutina, parent, false);
		return new ItemsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ItemsViewHolder holder, final int position) {

		Word word = wordsList.get(position);

		holder.txtViewWord.setText(word.getWord());
		holder.txtViewPOS.setText(word.getPartOfSpeech());

		byte[] bytes;
		// The Word's gif string is opened as an asset path. Try-with-resources closes the stream
		// whether or not the read succeeds. The whole file is read into memory before it is handed
		// to the GIF view. If the asset can't be opened, the row still binds its text and button.
		try (InputStream gifStream = mContext.getAssets().open(wordsList.get(position).getGif())) {
			bytes = IOUtils.toByteArray(gifStream);
			holder.gif.setBytes(bytes);
			holder.gif.startAnimation();
		}catch (IOException ex){

		}



		// image button
		if (checkFavouriteItem(word)){
			Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, null);

			myIcon.setBounds(0,0,24,24);

			holder.imgButtonFavourite.setBackground(myIcon);
			holder.imgButtonFavourite.setTag("filled");
			holder.starred = true;

		} else {

			Drawable myIcon = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_add, null);

			myIcon.setBounds(0,0,24,24);

			holder.imgButtonFavourite.setBackground(myIcon);
			holder.imgButtonFavourite.setTag("empty");
			holder.starred = false;

		}
	}

	@Override
	public int getItemCount() {
		return wordsList.size();
	}



	/**
	 * Does a linear scan of the full stored list, fetched again on each call, and matches on the
	 * getWord value. It returns false when the handler returns null or an empty list.
	 */
	public  boolean checkFavouriteItem(Word checkWord) {
		boolean check = false;
		ArrayList<Word> wordList = dbHandler.getWords();
		if (wordList != null) {

			for (Word length : wordList) {

				if (length.getWord() == checkWord.getWord() ) {
					check = true;
					break;
				}
			}
		}

		return check;
	}

	public class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		boolean starred = false;
		TextView txtViewWord;
		TextView txtViewPOS;
		ImageButton imgButtonFavourite;
		CardView cardView;
		TextView txtViewIcon;
		GifImageView gif;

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

					if (!imgButtonFavourite.getTag().toString().equalsIgnoreCase("empty") || starred ) {
						dbHandler.removeWord(wordsList.get(getAdapterPosition()));
						imgButtonFavourite.setTag("empty");
						Drawable myIcon = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_add, null);
						myIcon.setBounds(0,0,24,24);
						imgButtonFavourite.setBackground(myIcon);


					} else {

						// Captured as final so the Snackbar undo removes this exact entry, even if
						// the row's position has changed by the time undo is pressed.
						final Word addedWord = wordsList.get(getAdapterPosition());
						dbHandler.addWord(addedWord);
						imgButtonFavourite.setTag("filled");
						Drawable myIcon = ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_delete, null);
						myIcon.setBounds(0,0,24,24);
						imgButtonFavourite.setBackground(myIcon);


						Snackbar snackbar = Snackbar
								.make(v, R.string.addToRoutine, Snackbar.LENGTH_LONG)
								.setAction(R.string.eliminar, new View.OnClickListener() {
									@Override
									public void onClick(View view) {

										// The undo removes the word that was added and restores the
										// add icon. The rebind sets the tag back to "empty", so the
										// next button click takes the add branch.
										dbHandler.removeWord(addedWord);
										Drawable myIcon = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_add, null);
										myIcon.setBounds(0,0,24,24);
										imgButtonFavourite.setBackground(myIcon);
										notifyDataSetChanged();

									}
								});

						snackbar.show();
					}

					// The flag is toggled, not set, so it stays in step with the icon only while
					// each click takes the opposite branch from the one before.
					starred = !starred;
				}
			});

		}

		@Override
		public void onClick(View v) {
			// Taps are ignored until setListener has been called on some instance.
			if (clickListener!= null) clickListener.itemClicked(v, getAdapterPosition());
		}
	}

	public interface ClickListener {
		void itemClicked(View view, int position);
	}

	public void setListener(ClickListener clickListener) {
		RecyclerAdapter7.clickListener = clickListener;
	}

	/**
	 * Replaces only the displayed list. wordsListDB keeps referring to the list given to the
	 * constructor.
	 */
	public void setFilter(List<Word> countryModels) {
		wordsList = countryModels;
		notifyDataSetChanged();
	}
}
