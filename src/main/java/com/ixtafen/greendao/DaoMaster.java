/*
 * Sets up a greenDAO schema at version 4 over three tables. The constructor registers the three
 * DAO classes with the base master. The static helpers create or drop the three tables in a fixed
 * order. newSession hands the database and the registered DAO configurations to a DaoSession.
 * OpenHelper ties the same version to SQLiteOpenHelper, which calls onCreate for a new database
 * file. DevOpenHelper adds an onUpgrade that logs the version change and passes the database to
 * TableDropper.
 */
package com.ixtafen.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import ixtafen.drawboard.TableDropper;

public class DaoMaster
  extends AbstractDaoMaster
{
  public DaoMaster(SQLiteDatabase db)
  {
    // Version 4 here matches the version OpenHelper passes to SQLiteOpenHelper and logs in
    // onCreate. Each registerDaoClass call adds one entry to the daoConfigMap that newSession
    // later hands on.
    super(db, 4);
    registerDaoClass(PaperSpaceDao.class);
    registerDaoClass(ImageEntityDao.class);
    registerDaoClass(PicaureEntityDao.class);
  }
  
  public static void createAllTables(SQLiteDatabase db, boolean ifNotExists)
  {
    PaperSpaceDao.createTable(db, ifNotExists);
    ImageEntityDao.createTable(db, ifNotExists);
    PicaureEntityDao.createTable(db, ifNotExists);
  }
  
  public static void dropAllTables(SQLiteDatabase db, boolean ifExists)
  {
    PaperSpaceDao.dropTable(db, ifExists);
    ImageEntityDao.dropTable(db, ifExists);
    PicaureEntityDao.dropTable(db, ifExists);
  }
  
  public DaoSession newSession()
  {
    // Uses the session identity scope by default, so within one session the same key resolves to
    // the same object.
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }
  
  public DaoSession newSession(IdentityScopeType type)
  {
    return new DaoSession(db, type, daoConfigMap);
  }
  
  public static class DevOpenHelper
    extends DaoMaster.OpenHelper
  {
    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
    {
      super(context, name, factory);
    }
    
    /**
     * SQLiteOpenHelper calls this when the stored version is lower than 4. For example, oldVersion
     * 3 and newVersion 4 log "Upgrading schema from version 3 to 4 by dropping all tables".
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      StringBuilder message = new StringBuilder();
      message.append("Upgrading schema from version ");
      message.append(oldVersion);
      message.append(" to ");
      message.append(newVersion);
      message.append(" by dropping all tables");
      Log.i("greenDAO", message.toString());
      TableDropper.getInstance().dropAllTables(db, PaperSpaceDao.class, PicaureEntityDao.class);
    }
  }
  
  public static abstract class OpenHelper
    extends SQLiteOpenHelper
  {
    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
    {
      super(context, name, factory, 4);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
      Log.i("greenDAO", "Creating tables for schema version 4");
      // With false the CREATE statements carry no IF NOT EXISTS, so a table that already exists
      // makes this throw. onCreate runs only for a newly created database.
      DaoMaster.createAllTables(db, false);
    }
  }
}
