/*
 * Holds one row of the country table as six nullable fields that GDAOCountryDao fills from a
 * cursor and binds into insert and update statements. A null field stands for SQL NULL, so the two
 * Boolean flags have three states rather than defaulting to false. The class keeps no database
 * session, so a serialized copy carries only these values.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of "country".
 */
public class GDAOCountry implements Serializable {

    /**
     * Null until the row is inserted or loaded; the DAO then sets it from SQLite's row id.
     */
    private Long id;
    private String name;
    private String code;
    private String flag_url;
    private Boolean show_in_list;
    private Boolean use_states;

    public GDAOCountry() {
    }

    public GDAOCountry(Long id) {
        this.id = id;
    }

    public GDAOCountry(Long id, String name, String code, String flag_url, Boolean show_in_list, Boolean use_states) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.flag_url = flag_url;
        this.show_in_list = show_in_list;
        this.use_states = use_states;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFlag_url() {
        return flag_url;
    }

    public void setFlag_url(String flag_url) {
        this.flag_url = flag_url;
    }

    public Boolean getShow_in_list() {
        return show_in_list;
    }

    public void setShow_in_list(Boolean show_in_list) {
        this.show_in_list = show_in_list;
    }

    public Boolean getUse_states() {
        return use_states;
    }

    public void setUse_states(Boolean use_states) {
        this.use_states = use_states;
    }

}
