/*
 * Lazily created singleton that hands out the SQLite database and the generated DAOs, all taken
 * from the application object that the stored context is cast to. init stores the context. getDb
 * falls back to App.getContext() when none is set. The DAO getters read mContext directly, so init
 * or a prior getDb call must come first.
 */
package com.renroro.paper.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Keep;

import com.ixtafen.greendao.ImageEntityDao;
import com.ixtafen.greendao.PaperSpaceDao;
import com.ixtafen.greendao.PicaureEntityDao;
import com.renroro.paper.BaseApplication;

import app.App;

@Keep
public class DataBaseHelper {
    Context mContext;
    private static DataBaseHelper instance;



    public static DataBaseHelper getInstance() {

        if (instance == null) {

            instance = new DataBaseHelper();
        }
        return instance;
    }

    public void init(Context context) {
        mContext=context;

    }

    /**
     * When init was never called, this falls back to the application that App holds, which is the
     * BaseApplication instance the cast needs.
     */
    public SQLiteDatabase getDb(){

        if (mContext == null){
           mContext = App.getContext();

        }



        // The context must be the BaseApplication itself; an activity context would make this cast
        // throw ClassCastException.
        return ((BaseApplication) mContext).getDatabase();

    }
    public   ImageEntityDao   getImageEntityDao (){

        return ((BaseApplication) mContext).getDaoSession().getImageEntityDao();
    }
    public PaperSpaceDao getPaperSapceDao(){
        return ((BaseApplication) mContext).getDaoSession().getPaperSpaceDao();
    }
    public PicaureEntityDao getPicaureEntityDao(){
        return ((BaseApplication) mContext).getDaoSession().getPicaureEntityDao();
    }
}
