/*
 * Keeps an in-memory list of paper spaces in step with the database, and offers lookups for
 * spaces, pictures and images through the DAOs from DataBaseHelper. The singleton loads the list
 * once when it is created, highest id first. createNewSpace and deleteSpace change both the table
 * and the list. editSpaceName writes only to the table, so the list changes only if the item
 * passed in is the cached object itself. refresh reloads the list, and reSet drops the singleton
 * so the next getInstance queries again.
 */
package com.renroro.paper.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ixtafen.greendao.ImageEntity;
import com.ixtafen.greendao.PaperSpace;
import com.ixtafen.greendao.PaperSpaceDao;
import com.ixtafen.greendao.PicaureEntity;
import com.ixtafen.greendao.PicaureEntityDao;

import de.greenrobot.dao.Property;
import ixtafen.drawboard.LogUtil;

import java.util.ArrayList;
import java.util.List;

@Keep
public class DataManager {
    private static DataManager INSTANCE;

    /**
     * Kept in the same highest-id-first order as the query; createNewSpace prepends to preserve
     * it.
     */
    public ArrayList<PaperSpace> spaceData;
    private Cursor cursor;

    public DataManager() {
        // Construction queries the database, so DataBaseHelper must already be able to reach it
        // when getInstance is first called.
        spaceData = getSapceData();


    }

    public static DataManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataManager();
        }
        return INSTANCE;
    }

    private ArrayList<PaperSpace> getSapceData() {
        String rawQuery = PaperSpaceDao.Properties.Id.columnName;
        // Orders by the id column descending, so the newest rows come first in the list.
        String orderBy = rawQuery + " COLLATE LOCALIZED DESC";
        SQLiteDatabase db = DataBaseHelper.getInstance().getDb();
        Cursor query = db.query(DataBaseHelper.getInstance().getPaperSapceDao().getTablename(), DataBaseHelper.getInstance().getPaperSapceDao().getAllColumns(), null, null, null, null, orderBy);

        ArrayList<PaperSpace> list = new ArrayList<>();
        while (query.moveToNext()) {
            long id = (long) query.getInt(query.getColumnIndex("_id"));
            String spaceid = query.getString(query.getColumnIndex("SPACEID"));
            String name = query.getString(query.getColumnIndex("NAME"));
            Integer isWork = query.getInt(query.getColumnIndex("IS_WORK"));
            String cover_path = query.getString(query.getColumnIndex("COVER_PATH"));
            String cover = query.getString(query.getColumnIndex("COVER"));
            long update_time = query.getLong(query.getColumnIndex("UPDATE_TIME"));

            list.add(new PaperSpace(id, spaceid, name, isWork, cover_path, cover, update_time));
        }
        query.close();
        return list;

    }

    public PaperSpace createNewSpace(String spaceName, String id, long update) {
        // A null id lets the DAO assign the row id on insert, which the log line then reads. The
        // cover name is cover1 to cover15: random 0.5 gives 0.5*15+1 = 8.5, truncated to cover8.
        PaperSpace item = new PaperSpace(null, id, spaceName, 0, null, "cover" + (int) (Math.random() * 15 + 1), update);
        DataBaseHelper.getInstance().getPaperSapceDao().insert(item);
        LogUtil.logError("Inserted new note, ID: " + item.getId());
        // Index 0 keeps the cache in the same newest-first order as getSapceData.
        spaceData.add(0, item);
        return item;

    }

    /**
     * Deletes the rows with this spaceid, then the cached entries. The cache is walked backwards so
     * that removing an entry does not skip the one after it.
     */
    public void deleteSpace(String id) {
        PaperSpaceDao dao = DataBaseHelper.getInstance().getPaperSapceDao();
        // Every row with this spaceid, duplicates included, is removed in one transaction.
        dao.deleteInTx(dao.queryBuilder().where(PaperSpaceDao.Properties.Spaceid.eq(id)).build().list());

        for (int i = spaceData.size() - 1; i >= 0; i--) {

            if (spaceData.get(i).getSpaceid().equals(id)) {

                spaceData.remove(i);
            }
        }

    }

    public void editSpaceName(PaperSpace item) {
        DataBaseHelper.getInstance().getPaperSapceDao().update(item);
    }

    public ImageEntity getImageEntityByID( long id) {
        return DataBaseHelper.getInstance().getImageEntityDao().load(id);

    }

    public ArrayList<Object> getPicDataByID(String id) {

        for (int i = 0; i < spaceData.size(); i++) {
            String spaceid = spaceData.get(i).getSpaceid();
            if (spaceid.equals(id)) {
                return null;
            }
        }
        return null;

    }

    /**
     * Only the static reference is cleared; callers already holding the old object keep its list.
     * The next getInstance builds a new one and queries the table again.
     */
    public void reSet(){
        INSTANCE=null;
    }

    public List<PicaureEntity> getPicetureData(String spaceid) {
        Property idProperty = PicaureEntityDao.Properties.Id;
        String re = idProperty.columnName;
        // Pictures of one space come back in ascending id order.
        List<PicaureEntity> entities = DataBaseHelper.getInstance().getPicaureEntityDao().queryBuilder()
                .where(PicaureEntityDao.Properties.Spaceid.eq(spaceid)).orderAsc(idProperty).build().list();

        return entities;
    }

    @Nullable
    public PicaureEntity getPicetureDataByCode(String code) {
        List<PicaureEntity> entities = DataBaseHelper.getInstance().getPicaureEntityDao().queryBuilder()
                .where(PicaureEntityDao.Properties.code.eq(code)).build().list();
        // No order is set, so with several rows sharing a code, the one returned is whichever the
        // database yields first.
        if(entities.isEmpty())
            return null;
        return entities.get(0);
    }

    public PicaureEntity getPicetureDataByID( long id) {
        // Loads by primary key; greenDAO returns null when no row has this id.
        return DataBaseHelper.getInstance().getPicaureEntityDao().load(id);
    }

    /**
     * The cache is checked first, then the database. A database hit is not added back to the cache.
     */
    public PaperSpace getSpaceObjByID(String id) {


        for (int i = 0; i < spaceData.size(); i++) {
            String spaceid = spaceData.get(i).getSpaceid();
            if (spaceid.equals(id)) {
                return spaceData.get(i);
            }
        }

        List<PaperSpace> paperSpaces = DataBaseHelper.getInstance().getPaperSapceDao().queryBuilder()
                .where(PaperSpaceDao.Properties.Spaceid.eq(id)).build().list();

        // The first matching row is returned, or null when the table has none.
        if (paperSpaces.isEmpty()) {

            return null;
        } else {

            return paperSpaces.get(0);
        }


    }

    public void refresh() {
        // The field is replaced by a new list, so references to the old list held elsewhere no
        // longer see changes.
        this.spaceData = getSapceData();
    }
}
