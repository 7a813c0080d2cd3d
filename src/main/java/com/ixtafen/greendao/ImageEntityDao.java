/*
 * Maps ImageEntity objects to rows of IMAGE_ENTITY, whose columns are _id, DATA and updateTime in
 * that order. createTable builds the table, bindValues fills parameters 1 to 3, and readEntity and
 * readKey read from offset onward. The Properties ordinals 0 to 2 name the same positions. After
 * an insert the base class hands the new row id to updateKeyAfterInsert. update stamps the time
 * before delegating to the base class.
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
public class ImageEntityDao
  extends AbstractDao<ImageEntity, Long>
{
  public static final String TABLENAME = "IMAGE_ENTITY";
  
  public ImageEntityDao(DaoConfig config)
  {
    super(config);
  }
  
  public ImageEntityDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }
  
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint;
    // With true the statement reads CREATE TABLE IF NOT EXISTS 'IMAGE_ENTITY' (...). Running it
    // against an existing table then does nothing instead of throwing.
    if (ifNotExists) {
      constraint = "IF NOT EXISTS ";
    } else {
      constraint = "";
    }
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ");
    sql.append(constraint);
    sql.append("'IMAGE_ENTITY' (");
    sql.append("'_id' INTEGER PRIMARY KEY ,");
    sql.append("'DATA' BLOB NOT NULL ,");
    sql.append("'updateTime' TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");
    db.execSQL(sql.toString());
  }
  
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String constraint;
    // With false the DROP has no IF EXISTS, so a missing table makes execSQL throw.
    if (ifExists) {
      constraint = "IF EXISTS ";
    } else {
      constraint = "";
    }
    StringBuilder sql = new StringBuilder();
    sql.append("DROP TABLE ");
    sql.append(constraint);
    sql.append("'IMAGE_ENTITY'");
    db.execSQL(sql.toString());
  }
  
  @Override
  protected void bindValues(SQLiteStatement statement, ImageEntity entity)
  {
    // The base class reuses the compiled statement, so old bindings are cleared first. Any
    // parameter left unbound then reaches SQLite as NULL.
    statement.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      // A null id leaves parameter 1 NULL, so SQLite assigns the row id of the INTEGER PRIMARY KEY
      // column.
      statement.bindLong(1, id);
    }
    statement.bindBlob(2, entity.getData());
    statement.bindLong(3, entity.updateTime);
  }
  
  @Override
  public Long getKey(ImageEntity entity)
  {
    if (entity != null) {
      return entity.getId();
    }
    return null;
  }
  
  @Override
  protected boolean isEntityUpdateable()
  {
    return true;
  }
  
  @Override
  public ImageEntity readEntity(Cursor cursor, int offset)
  {
    // Columns are read relative to offset. With offset 2, the id comes from column 2, DATA from
    // column 3 and updateTime from column 4.
    ImageEntity entity = new ImageEntity(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.getBlob(offset + 1));
    entity.updateTime = cursor.getLong(offset + 2);
    return entity;
  }
  
  @Override
  public void readEntity(Cursor cursor, ImageEntity entity, int offset)
  {
    boolean idIsNull = cursor.isNull(offset + 0);
    Long id = null;
    if (idIsNull) {
      id = null;
    } else {
      id = Long.valueOf(cursor.getLong(offset + 0));
    }
    entity.setId(id);
    entity.setData(cursor.getBlob(offset + 1));
    entity.updateTime = cursor.getLong(offset + 2);
  }
  
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    if (cursor.isNull(offset + 0)) {
      return null;
    }
    return Long.valueOf(cursor.getLong(offset + 0));
  }
  
  @Override
  public void update(ImageEntity entity)
  {
    // refresh the modification time on every update
    entity.updateTime = System.currentTimeMillis();
    // The base update binds the entity through bindValues, so the time just set is the value
    // written as parameter 3.
    super.update(entity);
  }
  
  @Override
  protected Long updateKeyAfterInsert(ImageEntity entity, long rowId)
  {
    // Keeps the entity key in line with the row SQLite chose. An insert stored as row 12 leaves
    // getId() returning 12, and the same value is returned as the key.
    entity.setId(rowId);
    return rowId;
  }
  
  @Keep
  public static class Properties
  {
    /**
     * Ordinals 0 to 2 match the positions used by bindValues and readEntity. The last argument is
     * the SQL column name used when queries are built from these properties.
     */
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property Data = new Property(1, byte[].class, "data", false, "DATA");
    public static final Property UpdateTime = new Property(2, Long.class, "updateTime", false, "updateTime");
  }
}
