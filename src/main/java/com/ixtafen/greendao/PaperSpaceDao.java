/*
 * Maps PaperSpace objects to rows of PAPER_SPACE with seven columns: _id, SPACEID, NAME, IS_WORK,
 * COVER_PATH, COVER and UPDATE_TIME. createTable defines that order. bindValues fills parameters 1
 * to 7 in it, and both readEntity variants read columns offset to offset+6 in it. The Properties
 * ordinals 0 to 6 point at the same positions. Inserts feed the row id back through
 * updateKeyAfterInsert. update sets updateTime to the current time before the base class writes
 * the row.
 */
package com.ixtafen.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.Keep;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

@Keep
public class PaperSpaceDao
  extends AbstractDao<PaperSpace, Long>
{
  public static final String TABLENAME = "PAPER_SPACE";
  
  public PaperSpaceDao(DaoConfig config)
  {
    super(config);
  }
  
  public PaperSpaceDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }
  
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint;
    // With true, creating a table that already exists is a no-op. With false, as onCreate passes,
    // the same call throws.
    if (ifNotExists) {
      constraint = "IF NOT EXISTS ";
    } else {
      constraint = "";
    }
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ");
    sql.append(constraint);
    sql.append("'PAPER_SPACE' (");
    sql.append("'_id' INTEGER PRIMARY KEY ,");
    sql.append("'SPACEID' TEXT NOT NULL ,");
    sql.append("'NAME' TEXT NOT NULL ,");
    sql.append("'IS_WORK' INTEGER NOT NULL ,");
    sql.append("'COVER_PATH' TEXT,");
    sql.append("'COVER' TEXT,");
    sql.append("'UPDATE_TIME' TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");
    db.execSQL(sql.toString());
  }
  
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String constraint;
    if (ifExists) {
      constraint = "IF EXISTS ";
    } else {
      constraint = "";
    }
    StringBuilder sql = new StringBuilder();
    sql.append("DROP TABLE ");
    sql.append(constraint);
    sql.append("'PAPER_SPACE'");
    db.execSQL(sql.toString());
  }
  
  @Override
  protected void bindValues(SQLiteStatement statement, PaperSpace space)
  {
    // The statement is reused across rows, so clearing first keeps a value bound for one entity
    // from leaking into the next. Unbound parameters become NULL.
    statement.clearBindings();
    Long id = space.getId();
    if (id != null) {
      statement.bindLong(1, id);
    }
    // SPACEID and NAME are NOT NULL and are bound with no null check. Android's bindString rejects
    // null, so both getters must return values before an insert or update.
    statement.bindString(2, space.getSpaceid());
    statement.bindString(3, space.getName());
    statement.bindLong(4, space.getIsWork());
    String value = space.getCoverPath();
    // A null cover path or cover is simply not bound, which after clearBindings stores NULL in
    // these nullable columns.
    if (value != null) {
      statement.bindString(5, value);
    }
    value = space.getCover();
    if (value != null) {
      statement.bindString(6, value);
    }
    // Always bound, so the column default is never used for rows written here. A null updateTime
    // is stored as the current time.
    Long time = space.updateTime;
    statement.bindLong(7, time != null ? time : System.currentTimeMillis());
  }
  
  @Override
  public Long getKey(PaperSpace space)
  {
    if (space != null) {
      return space.getId();
    }
    return null;
  }
  
  @Override
  protected boolean isEntityUpdateable()
  {
    return true;
  }
  
  @Override
  public PaperSpace readEntity(Cursor cursor, int offset)
  {
    // Arguments follow the constructor's parameter order, which is column order from offset to
    // offset+6. The two cover columns are checked for NULL and become null fields.
    PaperSpace space = new PaperSpace(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.getString(offset + 1), cursor.getString(offset + 2), cursor.getInt(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), (cursor.isNull(offset + 6) ? null : Long.valueOf(cursor.getLong(offset + 6))).longValue());
    return space;
  }
  
  @Override
  public void readEntity(Cursor cursor, PaperSpace space, int offset)
  {
    // Fills an existing object in place using the same column mapping as the constructing variant.
    // A NULL UPDATE_TIME leaves updateTime null on the object.
    boolean idIsNull = cursor.isNull(offset + 0);
    Long id = null;
    if (idIsNull) {
      id = null;
    } else {
      id = Long.valueOf(cursor.getLong(offset + 0));
    }
    space.setId(id);
    space.setSpaceid(cursor.getString(offset + 1));
    space.setName(cursor.getString(offset + 2));
    space.setIsWork(cursor.getInt(offset + 3));
    String value;
    if (cursor.isNull(offset + 4)) {
      value = null;
    } else {
      value = cursor.getString(offset + 4);
    }
    space.setCoverPath(value);
    if (cursor.isNull(offset + 5)) {
      value = null;
    } else {
      value = cursor.getString(offset + 5);
    }
    space.setCover(value);
    Long updateTime;
    if (cursor.isNull(offset + 6)) {
      updateTime = null;
    } else {
      updateTime = Long.valueOf(cursor.getLong(offset + 6));
    }
    space.updateTime = updateTime;
  }
  
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // Reads only the key column at offset and gives null when it is NULL.
    if (cursor.isNull(offset + 0)) {
      return null;
    }
    return Long.valueOf(cursor.getLong(offset + 0));
  }
  
  @Override
  public void update(PaperSpace space)
  {
    // refresh the modification time on every update
    space.updateTime = System.currentTimeMillis();
    // Because updateTime was just set, bindValues does not take its current-time fallback on this
    // path.
    super.update(space);
  }
  
  @Override
  protected Long updateKeyAfterInsert(PaperSpace space, long rowId)
  {
    // Copies the SQLite row id onto the object so later update or delete calls can find the row by
    // key.
    space.setId(rowId);
    return rowId;
  }
  
  @Keep
  public static class Properties
  {
    /**
     * Declared in name order, but the ordinals 0 to 6 follow column positions. For example, Name
     * is ordinal 2 and refers to the NAME column, read at offset+2.
     */
    public static final Property Cover = new Property(5, String.class, "cover", false, "COVER");
    public static final Property CoverPath = new Property(4, String.class, "coverPath", false, "COVER_PATH");
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property IsWork = new Property(3, Integer.TYPE, "isWork", false, "IS_WORK");
    public static final Property Name = new Property(2, String.class, "name", false, "NAME");
    public static final Property Spaceid = new Property(1, String.class, "spaceid", false, "SPACEID");
    public static final Property UpdateTime = new Property(6, String.class, "updateTime", false, "UPDATE_TIME");
  }
}
