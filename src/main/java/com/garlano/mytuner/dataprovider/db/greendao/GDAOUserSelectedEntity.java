/*
 * Plain value holder for one user-selected row, filled and read by GDAOUserSelectedEntityDao. The
 * DAO's bindValues copies each getter into a statement parameter, and its readEntity methods build
 * or refill an instance from cursor columns.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of "user_selected_entities". The table has no single key: one radio or podcast may be
 * both a favorite and a recent, so rows are unique by (ID, TYPE, SUBTYPE).
 */
public class GDAOUserSelectedEntity implements Serializable {

    /**
     * Every field is a boxed type so that null can stand for SQL NULL both ways: the DAO leaves a
     * null unbound and turns a NULL column back into null.
     */
    private Long id;
    private Integer type;
    private Integer subtype;
    private Long timestamp;
    private Integer n_ord;

    public GDAOUserSelectedEntity() {
    }

    public GDAOUserSelectedEntity(Long id, Integer type, Integer subtype, Long timestamp, Integer n_ord) {
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.timestamp = timestamp;
        this.n_ord = n_ord;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSubtype() {
        return subtype;
    }

    public void setSubtype(Integer subtype) {
        this.subtype = subtype;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getN_ord() {
        return n_ord;
    }

    public void setN_ord(Integer n_ord) {
        this.n_ord = n_ord;
    }

}
