/*
 * Maps one row of the flags table for xUtils; FlagDbHelper finds rows by the id and type pair and
 * reads their flag and infonum.
 */
package com.eldero.android.product.base.flag;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * flags表实体
 */
@Table(name = "flags")
public class FlagEntity {
    /**
     * tid is the table's primary key column and is separate from the id column used in lookups.
     */
    @Column(name = "tid", isId = true)
    public int tid;

    /**
     * Fields default to empty strings, so an unset column is saved as "" rather than null;
     * FlagDbHelper treats an empty flag as no record.
     */
    @Column(name = "id")
    public String id = "";

    @Column(name = "type")
    public String type = "";

    @Column(name = "flag")
    public String flag = "";

    @Column(name = "infonum")
    public String infonum = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getInfonum() {
        return infonum;
    }

    public void setInfonum(String infonum) {
        this.infonum = infonum;
    }

    @Override
    public String toString() {
        return "FlagEntity{" +
                "tid=" + tid +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", flag='" + flag + '\'' +
                ", infonum='" + infonum + '\'' +
                '}';
    }
}
