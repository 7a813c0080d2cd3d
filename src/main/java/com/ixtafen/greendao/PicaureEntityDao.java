/*
 * Maps PicaureEntity objects to rows of PICAURE_ENTITY, a 15-column table whose order is fixed by
 * createTable. That order is used everywhere else: bindValues fills parameters 1 to 15 and both
 * readEntity variants read columns offset to offset+14. Properties gives ordinals 0 to 14 for the
 * same positions. The DAO base class drives the calls: it binds rows through bindValues, builds
 * objects through readEntity, and stores inserted row ids through updateKeyAfterInsert. update
 * refreshes updateTime before delegating.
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
public class PicaureEntityDao
  extends AbstractDao<PicaureEntity, Long>
{
  public static final String TABLENAME = "PICAURE_ENTITY";
  
  public PicaureEntityDao(DaoConfig config)
  {
    super(config);
  }
  
  public PicaureEntityDao(DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }
  
  public static void createTable(SQLiteDatabase db, boolean ifNotExists)
  {
    String constraint;
    // With true, an existing table leaves the call as a no-op. With false, as onCreate passes, it
    // throws instead.
    if (ifNotExists) {
      constraint = "IF NOT EXISTS ";
    } else {
      constraint = "";
    }
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ");
    sql.append(constraint);
    sql.append("'PICAURE_ENTITY' (");
    sql.append("'_id' INTEGER PRIMARY KEY ,");
    sql.append("'SPACEID' TEXT NOT NULL ,");
    sql.append("'NAME' TEXT NOT NULL ,");
    sql.append("'PATH' TEXT,");
    sql.append("'ISHAVEBG' INTEGER NOT NULL ,");
    sql.append("'TEXT' TEXT,");
    sql.append("'BG_URL' TEXT,");
    sql.append("'BG_X' REAL,");
    sql.append("'BG_Y' REAL,");
    sql.append("'BG_SCALE' REAL,");
    sql.append("'BG_ALPHA' REAL,");
    sql.append("'BG_COLOR' TEXT,");
    sql.append("'SMALLPATH' BLOB,");
    sql.append("'CODE' TEXT,");
    sql.append("'UPDATE_TIME' TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");
    db.execSQL(sql.toString());
  }
  
  public static void dropTable(SQLiteDatabase db, boolean ifExists)
  {
    String constraint;
    // With false the DROP has no IF EXISTS, so execSQL throws when the table is missing.
    if (ifExists) {
      constraint = "IF EXISTS ";
    } else {
      constraint = "";
    }
    StringBuilder sql = new StringBuilder();
    sql.append("DROP TABLE ");
    sql.append(constraint);
    sql.append("'PICAURE_ENTITY'");
    db.execSQL(sql.toString());
  }
  
  @Override
  protected void bindValues(SQLiteStatement statement, PicaureEntity entity)
  {
    // Clearing matters here because most parameters are bound only when non-null. Without it, a
    // NULL field would keep the previous row's value.
    statement.clearBindings();
    Long id = entity.getId();
    if (id != null) {
      // A null id leaves parameter 1 NULL, so SQLite assigns the row id for the INTEGER PRIMARY
      // KEY column.
      statement.bindLong(1, id);
    }
    // SPACEID and NAME are NOT NULL and bound without a check. Android's bindString rejects null,
    // so both must be set before writing.
    statement.bindString(2, entity.getSpaceid());
    statement.bindString(3, entity.getName());
    String value = entity.getPath();
    if (value != null) {
      statement.bindString(4, value);
    }
    // ISHAVEBG is a primitive int, so it is always bound, and 0 is stored as 0 rather than NULL.
    statement.bindLong(5, entity.getIshavebg());
    value = entity.getText();
    if (value != null) {
      statement.bindString(6, value);
    }
    value = entity.getBg_url();
    if (value != null) {
      statement.bindString(7, value);
    }
    Float number = entity.getBg_x();
    if (number != null) {
      // Each Float is widened to double for its REAL column; for example, 0.5f binds as 0.5. Null
      // skips the bind and leaves the parameter NULL.
      statement.bindDouble(8, number.floatValue());
    }
    number = entity.getBg_y();
    if (number != null) {
      statement.bindDouble(9, number.floatValue());
    }
    number = entity.getBg_scale();
    if (number != null) {
      statement.bindDouble(10, number.floatValue());
    }
    number = entity.getBg_alpha();
    if (number != null) {
      statement.bindDouble(11, number.floatValue());
    }
    value = entity.getBg_color();
    if (value != null) {
      statement.bindString(12, value);
    }
    byte[] blob = entity.getSmallpath();
    if (blob != null) {
      // The array is bound as a BLOB when present. A null array leaves SMALLPATH NULL.
      statement.bindBlob(13, blob);
    }
    value = entity.getCode();
    if (value != null) {
      statement.bindString(14, value);
    }
    // Always bound, so the column default does not apply here. A null updateTime is stored as the
    // current time.
    Long time = entity.updateTime;
    statement.bindLong(15, time != null ? time : System.currentTimeMillis());
  }
  
  @Override
  public Long getKey(PicaureEntity entity)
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
  public PicaureEntity readEntity(Cursor cursor, int offset)
  {
    // Arguments follow the constructor's order, which is column order from offset to offset+14.
    // Nullable columns are checked with isNull first, so NULL becomes a null field rather than a
    // default number. getFloat narrows each REAL value back to float.
    PicaureEntity entity = new PicaureEntity(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.getString(offset + 1), cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.getInt(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.isNull(offset + 7) ? null : Float.valueOf(cursor.getFloat(offset + 7)), cursor.isNull(offset + 8) ? null : Float.valueOf(cursor.getFloat(offset + 8)), cursor.isNull(offset + 9) ? null : Float.valueOf(cursor.getFloat(offset + 9)), cursor.isNull(offset + 10) ? null : Float.valueOf(cursor.getFloat(offset + 10)), cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12), cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), (cursor.isNull(offset + 14) ? null : Long.valueOf(cursor.getLong(offset + 14))).longValue());
    return entity;
  }
  
  @Override
  public void readEntity(Cursor cursor, PicaureEntity entity, int offset)
  {
    boolean idIsNull = cursor.isNull(offset + 0);
    // Null constant used as the value of updateTime when the UPDATE_TIME column is NULL.
    Long emptyTime = null;
    // One Object variable is reused for every column. Each setter call casts it to that column's
    // type, so the cast must match the value read just before.
    Object value;
    if (idIsNull) {
      value = null;
    } else {
      value = Long.valueOf(cursor.getLong(offset + 0));
    }
    entity.setId((Long)value);
    entity.setSpaceid(cursor.getString(offset + 1));
    entity.setName(cursor.getString(offset + 2));
    value = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    entity.setPath((String)value);
    entity.setIshavebg(cursor.getInt(offset + 4));
    if (cursor.isNull(offset + 5)) {
      value = null;
    } else {
      value = cursor.getString(offset + 5);
    }
    entity.setText((String)value);
    if (cursor.isNull(offset + 6)) {
      value = null;
    } else {
      value = cursor.getString(offset + 6);
    }
    entity.setBg_url((String)value);
    // The four REAL columns at offsets 7 to 10 map to bg_x, bg_y, bg_scale and bg_alpha in that
    // order. A NULL column gives a null Float.
    if (cursor.isNull(offset + 7)) {
      value = null;
    } else {
      value = Float.valueOf(cursor.getFloat(offset + 7));
    }
    entity.setBg_x((Float)value);
    if (cursor.isNull(offset + 8)) {
      value = null;
    } else {
      value = Float.valueOf(cursor.getFloat(offset + 8));
    }
    entity.setBg_y((Float)value);
    if (cursor.isNull(offset + 9)) {
      value = null;
    } else {
      value = Float.valueOf(cursor.getFloat(offset + 9));
    }
    entity.setBg_scale((Float)value);
    if (cursor.isNull(offset + 10)) {
      value = null;
    } else {
      value = Float.valueOf(cursor.getFloat(offset + 10));
    }
    entity.setBg_alpha((Float)value);
    if (cursor.isNull(offset + 11)) {
      value = null;
    } else {
      value = cursor.getString(offset + 11);
    }
    entity.setBg_color((String)value);
    if (cursor.isNull(offset + 12)) {
      value = null;
    } else {
      value = cursor.getBlob(offset + 12);
    }
    entity.setSmallpath((byte[])value);
    if (cursor.isNull(offset + 13)) {
      value = null;
    } else {
      value = cursor.getString(offset + 13);
    }
    entity.setCode((String)value);
    if (cursor.isNull(offset + 14)) {
      value = emptyTime;
    } else {
      value = Long.valueOf(cursor.getLong(offset + 14));
    }
    // Unlike the constructing variant, a NULL UPDATE_TIME simply leaves updateTime null here.
    entity.updateTime = ((Long)value);
  }
  
  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    // Reads only the key column at offset. A NULL id gives null.
    if (cursor.isNull(offset + 0)) {
      return null;
    }
    return Long.valueOf(cursor.getLong(offset + 0));
  }
  
  @Override
  public void update(PicaureEntity entity)
  {
    // refresh the modification time on every update
    entity.updateTime = System.currentTimeMillis();
    // Since updateTime was just set, bindValues writes this time rather than its current-time
    // fallback.
    super.update(entity);
  }
  
  @Override
  protected Long updateKeyAfterInsert(PicaureEntity entity, long rowId)
  {
    // Copies the row id SQLite assigned onto the entity. An insert stored as row 5 leaves getId()
    // returning 5.
    entity.setId(rowId);
    return rowId;
  }
  
  @Keep
  public static class Properties
  {
    /**
     * Listed by name, but each ordinal is the column position used by bindValues minus one. For
     * example, Bg_alpha is ordinal 10 and bound as parameter 11.
     */
    public static final Property Bg_alpha = new Property(10, Float.class, "bg_alpha", false, "BG_ALPHA");
    public static final Property Bg_color = new Property(11, String.class, "bg_color", false, "BG_COLOR");
    public static final Property Bg_scale = new Property(9, Float.class, "bg_scale", false, "BG_SCALE");
    public static final Property Bg_url = new Property(6, String.class, "bg_url", false, "BG_URL");
    public static final Property Bg_x = new Property(7, Float.class, "bg_x", false, "BG_X");
    public static final Property Bg_y = new Property(8, Float.class, "bg_y", false, "BG_Y");
    public static final Property Id = new Property(0, Long.class, "id", true, "_id");
    public static final Property Ishavebg = new Property(4, Integer.TYPE, "ishavebg", false, "ISHAVEBG");
    public static final Property Name = new Property(2, String.class, "name", false, "NAME");
    public static final Property Path = new Property(3, String.class, "path", false, "PATH");
    public static final Property Smallpath = new Property(12, byte[].class, "smallpath", false, "SMALLPATH");
    public static final Property Spaceid = new Property(1, String.class, "spaceid", false, "SPACEID");
    public static final Property Text = new Property(5, String.class, "text", false, "TEXT");
    public static final Property code = new Property(13, String.class, "code", false, "CODE");
    public static final Property updateTime = new Property(14, String.class, "updateTime", false, "UPDATE_TIME");
  }
}
