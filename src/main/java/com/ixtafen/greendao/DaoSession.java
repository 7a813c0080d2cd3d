/*
 * Builds one session over a SQLite database that holds a DAO for each of three entity types. Each
 * DAO works on its own clone of the matching config from the passed map, with an identity scope of
 * the given type. The base session is told which DAO serves which entity class, and callers reach
 * the DAOs through the getters.
 */
package com.ixtafen.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig imageEntityConfig;
    private final DaoConfig paperSpaceConfig;

    private final ImageEntityDao imageEntityDao;
    private final PaperSpaceDao paperSpaceDao;
    private final DaoConfig picaureEntityConfig;

    private final PicaureEntityDao picaureEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>
            , DaoConfig> map) {
        super(db);

        // The clone gives this session its own identity scope instead of changing the shared
        // config in the map. The map must hold a config for each of the three DAO classes, or get
        // returns null and clone throws.
        paperSpaceConfig = map.get(PaperSpaceDao.class).clone();
        paperSpaceConfig.initIdentityScope(type);

        imageEntityConfig = map.get(ImageEntityDao.class).clone();
        imageEntityConfig.initIdentityScope(type);

        picaureEntityConfig = map.get(PicaureEntityDao.class).clone();
        picaureEntityConfig.initIdentityScope(type);

        // The DAOs are created only after their configs have identity scopes.
        paperSpaceDao = new PaperSpaceDao(paperSpaceConfig, this);
        imageEntityDao = new ImageEntityDao(imageEntityConfig, this);
        picaureEntityDao = new PicaureEntityDao(picaureEntityConfig, this);

        // Registering maps each entity class to its DAO for the base session's generic entity
        // operations.
        registerDao(PaperSpace.class, paperSpaceDao);
        registerDao(ImageEntity.class, imageEntityDao);
        registerDao(PicaureEntity.class, picaureEntityDao);
    }

    public ImageEntityDao getImageEntityDao() {
        return imageEntityDao;
    }

    public PaperSpaceDao getPaperSpaceDao() {
        return paperSpaceDao;
    }

    public PicaureEntityDao getPicaureEntityDao() {
        return picaureEntityDao;
    }
}
