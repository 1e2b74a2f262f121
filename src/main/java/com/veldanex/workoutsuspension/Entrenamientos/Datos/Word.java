package com.veldanex.workoutsuspension.Entrenamientos.Datos;

/**
 * One exercise of a routine: its video id, its name and description (string resources), its gif in
 * assets, and two hints (string resources, such as repetitions and series) each with its value.
 */
public class Word {

    /**
     * This is not the same class as Ejercicio.model.Word, which has the same simple name, so
     * imports must name the right package.
     */
    private String video;
    private int titulo;
    private int texto;
    private String gif;
    private int cantidad;
    private String cantidad_a;
    private int series;
    private String series_a;

    /**
     * titulo, texto, cantidad and series are string resource ids. cantidad_a and series_a are
     * plain text shown beside cantidad and series, the way DetailRutinasActivity sets them.
     */
    public Word(String video, int titulo, int texto, String gif, int cantidad, String cantidad_a, int series, String series_a) {
        this.video = video;
        this.titulo = titulo;
        this.texto = texto;
        this.gif = gif;
        this.cantidad = cantidad;
        this.cantidad_a = cantidad_a;
        this.series = series;
        this.series_a = series_a;
    }

    public String getVideo() {
        return video;
    }

    public int getTitulo() {
        return titulo;
    }

    public int getTexto() {
        return texto;
    }

    public String getGif() {
        return gif;
    }

    public int getCantidad() {
        return cantidad;
    }

    public String getCantidad_a() {
        return cantidad_a;
    }

    public int getSeries() {
        return series;
    }

    public String getSeries_a() {
        return series_a;
    }
}
