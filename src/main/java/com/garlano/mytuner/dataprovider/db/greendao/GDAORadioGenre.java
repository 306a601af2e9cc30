/*
 * Plain serializable holder for one radio and genre pairing; GDAORadioGenreDao fills it from a
 * cursor and reads it back through the getters when binding statements.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of "radios_genres".
 */
public class GDAORadioGenre implements Serializable {

    private Long radio;
    private Long genre;

    public GDAORadioGenre() {
    }

    public GDAORadioGenre(Long radio, Long genre) {
        this.radio = radio;
        this.genre = genre;
    }

    public Long getRadio() {
        return radio;
    }

    public void setRadio(Long radio) {
        this.radio = radio;
    }

    public Long getGenre() {
        return genre;
    }

    public void setGenre(Long genre) {
        this.genre = genre;
    }

}
