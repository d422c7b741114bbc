/*
 * Reads and replaces the ShareDocument rows stored through ORMLite in the DatabaseHelper database.
 * getShareDocument looks up one document by type, while saveDocument clears the table and writes a
 * new set. Both print and swallow SQL errors, so callers see only a null result or a normal
 * return.
 */
package com.norvifen.mseelive.utils;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.norvifen.mseelive.db.DatabaseHelper;
import com.norvifen.mseelive.module.stream.entity.ShareDocument;

import java.sql.SQLException;
import java.util.List;

public class ShareDocumentUtil {

    /**
     * 获取分享文档
     */
    public static ShareDocument getShareDocument(Context context,int type) {
        ShareDocument doc =null;
        try {
            Dao<ShareDocument, Integer> docDao = DatabaseHelper.getInstance(context).getDao(ShareDocument.class);
            // If several rows share the type, only the first one the query returns is used; no
            // match or an SQL error gives null.
            List<ShareDocument> docList = docDao.queryBuilder().where().eq("type",type).query();
            if(docList!=null&&docList.size()>0){
                doc = docList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public static void saveDocument(Context context, List<ShareDocument> docList){
        // A null or empty list returns before the delete, so the stored documents stay as they
        // were.
        if(docList==null||docList.size()==0)return;
        try {
            Dao<ShareDocument, Integer> docDao = DatabaseHelper.getInstance(context).getDao(ShareDocument.class);
            //删除数据
            DeleteBuilder<ShareDocument,Integer> deleteBuilder = docDao.deleteBuilder();
            // With no where clause this removes every row, so the table ends up holding exactly
            // the given list. An SQL error partway through leaves only the rows written before it.
            deleteBuilder.delete();
            for (ShareDocument sd:docList){
                docDao.createOrUpdate(sd);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
