package com.norvifen.mseelive.module.stream.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A share text from /info/share_document: type 2 for starting a live, 3 for a live, its end and
 * its replay. Kept in the table by ShareDocumentUtil.
 */
@DatabaseTable(tableName = "tb_share_document")
public class ShareDocument implements Serializable {

    /**
     * Fixed UID, so serialized copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * generatedId: the id is assigned by the database on insert, not taken from the server.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * 2 or 3, the same values StreamApi.shareToWeibo sends as type.
     */
    @DatabaseField(columnName = "type")
    private int type;

    @DatabaseField(columnName = "content")
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
