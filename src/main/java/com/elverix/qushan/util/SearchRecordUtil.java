/*
 * Stores one SearchRecordInfo by Java-serializing it, Base64-encoding the bytes, and putting the
 * text under "search_info" in the "base64" preferences file. getSearchRecord reverses these steps.
 * Each save replaces the previous record. Both methods catch any exception and carry on: a failed
 * save writes nothing and a failed read returns null.
 */
package com.elverix.qushan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elverix.qushan.info.SearchRecordInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public class SearchRecordUtil {
    private static final String SEARCH_INFO = "search_info";

    /**
     * 保存搜索历史
     *
     * @param mContext
     * @param mSearchRecordInfo
     */
    public static void saveSearchRecord(Context mContext, SearchRecordInfo mSearchRecordInfo) {
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // SearchRecordInfo and everything it references must be Serializable, or writeObject
            // throws and nothing is stored.
            oos.writeObject(mSearchRecordInfo);
            SharedPreferences mySharedPreferences = mContext.
                    getSharedPreferences("base64", mContext.MODE_PRIVATE);
            // Base64 output contains only ASCII characters, so turning it into a String and back
            // with getBytes in the read path keeps the bytes intact.
            String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));

            SharedPreferences.Editor editor = mySharedPreferences.edit();

            editor.putString(SEARCH_INFO, productBase64);

            editor.commit();
        } catch (Exception e) {
        }

    }


    /**
     * 获取搜索历史
     *
     * @param mContext
     * @return
     */
    public static SearchRecordInfo getSearchRecord(Context mContext) {
        SearchRecordInfo mSearchRecordInfo = null;
        try {
            SharedPreferences mySharedPreferences = mContext.
                    getSharedPreferences("base64", mContext.MODE_PRIVATE);
            // If no record was saved or the stored text cannot be deserialized, the exception is
            // caught and the method returns null.
            String productBase64 = mySharedPreferences.getString(SEARCH_INFO, "");
            byte[] base64Bytes = Base64.decodeBase64(productBase64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            mSearchRecordInfo = (SearchRecordInfo) ois.readObject();
        } catch (Exception e) {
        }
        return mSearchRecordInfo;
    }
}
