/*
 * Resets database tables by reflection. For each DAO class it looks up the static dropTable and
 * createTable methods taking a SQLiteDatabase and a boolean, and invokes them in that order, so
 * all rows are lost. A lazily created singleton gives access, and it keeps no state.
 */
package ixtafen.drawboard;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;

/**
 * Schema upgrade of the development open helper: the tables of the given DAOs are dropped and
 * created again, empty, in the current schema, through each DAO's static dropTable and createTable.
 */
public class TableDropper {
    private static TableDropper instance;

    public static TableDropper getInstance() {
        if (instance == null) {
            instance = new TableDropper();
        }
        return instance;
    }

    @SafeVarargs
    public final void dropAllTables(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            try {
                daoClass.getMethod("dropTable", SQLiteDatabase.class, boolean.class).invoke(null, db, true);
                daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, false);
            } catch (ReflectiveOperationException e) {
                // A missing method, or an exception thrown inside one (wrapped as
                // InvocationTargetException), stops the loop here, and DAOs earlier in the list
                // stay reset.
                throw new IllegalStateException("No static dropTable/createTable in " + daoClass.getName(), e);
            }
        }
    }
}
