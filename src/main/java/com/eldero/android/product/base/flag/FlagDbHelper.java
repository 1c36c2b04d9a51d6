/*
 * Reads and writes per-(id, type) records in the flags table through an xUtils DbManager supplied
 * by the caller. getFlag and getInfoNum read the first row that matches both id and type and fall
 * back to an empty string. saveFlagIfChanged uses getFlag to choose between inserting a row,
 * updating it or leaving the stored flag alone.
 */
package com.eldero.android.product.base.flag;

import android.content.Context;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * flag操作
 */
public class FlagDbHelper {
    private DbManager db;

    public FlagDbHelper(Context context, DbManager db) {
        this.db = db;
    }

    /**
     * 通过id和类型查询flag
     */
    public String getFlag(String id, String type) {
        try {
            FlagEntity entity = db.selector(FlagEntity.class).where("id", "=", id).and("type", "=", type).findFirst();
            if (entity != null) {
                return entity.getFlag();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The empty string is returned both when no row matches and when the query fails, so
        // callers cannot tell these cases apart.
        return "";
    }

    /**
     * 通过id和类型查询infonum
     */
    public String getInfoNum(String id, String type) {
        try {
            FlagEntity entity = db.selector(FlagEntity.class).where("type", "=", type).and("id", "=", id).findFirst();
            if (entity != null) {
                return entity.getInfonum();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Same fallback as getFlag: an empty string when no row matches or the query fails.
        return "";
    }

    /**
     * 判断数据更新
     */
    public boolean saveFlagIfChanged(String id, String type, String flag) {
        // Returns true only when the stored flag equals the new one. With "v1" stored, a new "v1"
        // gives true with no write and "v2" updates the row and gives false; with no stored flag a
        // row is saved and false is returned; a DbException also gives false.
        FlagEntity entity = new FlagEntity();
        entity.setId(id);
        entity.setType(type);
        entity.setFlag(flag);

        try {
            String oldFlag = getFlag(id, type);
            // An empty stored flag counts as no record, so that case goes through saveOrUpdate
            // rather than update; flag must be non-null whenever a stored flag exists.
            if (oldFlag != null && !"".equals(oldFlag)) {
                if (flag.equals(oldFlag)) {
                    return true;
                }
            } else {
                db.saveOrUpdate(entity);
                return false;
            }
            // Changes only the flag column, in every row with this id and type.
            db.update(FlagEntity.class, WhereBuilder.b("id", "=", id).and("type", "=", type), new KeyValue("flag", flag));
            return false;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

}
