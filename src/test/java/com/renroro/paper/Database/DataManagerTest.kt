/*
 * Exercises DataManager over the greenDAO database. Spaces go in through createNewSpace and
 * pictures straight through the DAO, refresh reloads what DataManager serves, and deletes go
 * through both. The second test makes a version-3 file with a bare PAPER_SPACE table and opens it
 * with DaoMaster.DevOpenHelper.
 */
package com.renroro.paper.Database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixtafen.greendao.DaoMaster
import com.ixtafen.greendao.PaperSpace
import com.ixtafen.greendao.PicaureEntity
import app.App
import com.renroro.paper.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataManagerTest {

  /**
   * A picture in space s1 with a null id, so the insert assigns one, and with code code_ followed
   * by its name. The other columns are null or zero.
   */
  private fun picture(name: String) =
    PicaureEntity(null, "s1", name, "$name.png", 0, null, null, null, null, null, null, null, null, "code_$name", 1L)

  @Test
  fun spacesAndPicturesAreWrittenReadBackAndDeleted() {
    // Both checks confirm that the app's own BaseApplication is what App.getContext returns before
    // any DataManager call.
    assertTrue(RuntimeEnvironment.getApplication() is BaseApplication)
    assertTrue(App.getContext() is BaseApplication)
    val manager = DataManager.getInstance()
    manager.createNewSpace("First", "s1", 1L)
    manager.createNewSpace("Second", "s2", 2L)
    val pictures = DataBaseHelper.getInstance().picaureEntityDao
    // greenDAO's insert writes the new key back into the entity, which is how a.id and b.id are
    // known below.
    val a = picture("a").also { pictures.insert(it) }
    val b = picture("b").also { pictures.insert(it) }

    // Rows written straight through the DAO reach DataManager's lists only after refresh.
    manager.refresh()
    // Spaces come back with s2 before s1, the reverse of creation, and the pictures of s1 come
    // back in insertion order.
    assertEquals(listOf("s2", "s1"), manager.spaceData.map { it.spaceid })
    assertEquals(listOf(a.id, b.id), manager.getPicetureData("s1").map { it.id })
    assertEquals("b", manager.getPicetureDataByCode("code_b")!!.name)

    // The space is removed through DataManager and the picture through the DAO. After refresh,
    // neither can be found by its id.
    manager.deleteSpace("s1")
    pictures.delete(a)
    manager.refresh()
    assertEquals(listOf("s2"), manager.spaceData.map { it.spaceid })
    assertNull(manager.getSpaceObjByID("s1"))
    assertNull(manager.getPicetureDataByID(a.id))
  }

  @Test
  fun upgradeFromAnOlderSchemaLeavesWorkingTables() {
    val context = RuntimeEnvironment.getApplication()
    // Opening this helper writes a file at version 3 with a two-column PAPER_SPACE. onUpgrade is
    // empty because only creation runs here.
    object : SQLiteOpenHelper(context, "old.db", null, 3) {
      override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE PAPER_SPACE (_id INTEGER PRIMARY KEY, NAME TEXT)")
      override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }.writableDatabase.close()

    // DevOpenHelper opens the same file at the current schema version, so its upgrade runs over
    // the version-3 tables. Inserting a space and a picture and counting one of each shows that
    // both tables now take full rows.
    val session = DaoMaster(DaoMaster.DevOpenHelper(context, "old.db", null).writableDatabase).newSession()
    session.paperSpaceDao.insert(PaperSpace(null, "s3", "Third", 0, null, "cover1", 1L))
    session.picaureEntityDao.insert(picture("c"))
    assertEquals(1, session.paperSpaceDao.count())
    assertEquals(1, session.picaureEntityDao.count())
  }
}
