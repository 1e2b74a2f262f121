package com.veldanex.workoutsuspension.Ejercicio.model;

/**
 * One exercise of the catalogues: its video id, its name and muscle group (string resources),
 * its gif in assets and its description (string resource).
 */
public class Word {

    private String video;
    private int word;
    private int partOfSpeech;
    private String gif;
    private int texto;

    /**
     * The argument order is the column order read back by DBSQLiteHandler.getWords: video, word,
     * pos, gif, texto.
     */
    public Word(String video, int word, int partOfSpeech, String gif, int texto) {
        this.video = video;
        this.word = word;
        this.partOfSpeech = partOfSpeech;
        this.gif = gif;
        this.texto = texto;
    }

    public String getVideo() {
        return video;
    }

    /**
     * The name's string resource id. It is also the key under which favourites are stored, added
     * and removed.
     */
    public int getWord() {
        return word;
    }

    public int getPartOfSpeech() {
        return partOfSpeech;
    }

    public String getGif() {
        return gif;
    }

    public int getTexto() {
        return texto;
    }
}
