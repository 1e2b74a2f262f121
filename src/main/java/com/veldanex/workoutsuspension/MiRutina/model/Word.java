package com.veldanex.workoutsuspension.MiRutina.model;

/**
 * One exercise of the weekly routine: its video id, its name and group (string resources), its gif
 * in assets, its description (string resource) and the key that names it within its day.
 */
public class Word {

    private String video;
    private int word;
    private int partOfSpeech;
    private String gif;
    private int texto;
    private String editText;

    /**
     * The argument order matches the column order that DBSQLiteHandler.getWords() reads back. word
     * is the value a day keeps only once.
     */
    public Word(String video, int word, int partOfSpeech, String gif, int texto, String editText) {
        this.video = video;
        this.word = word;
        this.partOfSpeech = partOfSpeech;
        this.gif = gif;
        this.texto = texto;
        this.editText = editText;
    }

    public String getVideo() {
        return video;
    }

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

    public String getEditText() {
        return editText;
    }
}
