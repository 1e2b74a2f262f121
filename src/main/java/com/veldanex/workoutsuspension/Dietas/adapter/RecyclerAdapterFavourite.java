package com.veldanex.workoutsuspension.Dietas.adapter;

import android.content.Context;

import com.veldanex.workoutsuspension.Dietas.model.Word;

import java.util.List;

/**
 * The favourites list is the diets list over the saved diets: same rows, same star and the same
 * ClickListener (inherited, so RecyclerAdapterFavourite.ClickListener is RecyclerAdapter's).
 */
public class RecyclerAdapterFavourite extends RecyclerAdapter {

    public RecyclerAdapterFavourite(Context context, List<Word> wordsList) {
        // Adds nothing of its own. A change to the rows or the clicks belongs in RecyclerAdapter.
        super(context, wordsList);
    }
}
