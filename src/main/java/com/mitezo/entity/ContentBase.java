/*
 * Default IContent where every getter returns an empty string, or -1 for the content type, and
 * both setters do nothing. Subclasses override only what they hold. Its static toMsgNew reads an
 * IContent and builds a MsgNew with a shortened description.
 */
package com.mitezo.entity;

/**
 * IContent 的默认空实现
 */
public class ContentBase implements IContent {


    @Override
    public String getId() {
        return "";
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getContentImage() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getTime() {
        return "";
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getPreviewUrl() {
        return "";
    }

    @Override
    public String getWxShow() {
        return "";
    }

    @Override
    public void setWxShow(String weixinShow) {

    }

    @Override
    public String getContentName() {
        return "";
    }

    @Override
    public String getContentEngName() {
        return "";
    }

    @Override
    public String getContentParamName() {
        return "";
    }

    @Override
    public String getreferenceCount() {
        return "";
    }

    @Override
    public int getContentType() {
        // -1 lies outside the ContentBaseInfo codes 1 to 7, so it marks content with no type.
        return -1;
    }

    @Override
    public String getHeadImage() {
        return "";
    }

    /**
     * A null description becomes empty. A description longer than 100 characters is cut to its
     * first 90, so a 95-character text is kept whole while a 101-character text becomes 90.
     */
    public static MsgNew toMsgNew(IContent model) {
        String description = model.getDescription();
        if (description == null) description = "";

        final int MAX = 100;
        if (description.length() > MAX) {
            description = description.substring(0, MAX - 10);
        }


        return new MsgNew(model.getId(), model.getTitle(), description,
                model.getAuthor(), model.getPreviewUrl(), model.getContentImage());
    }


}
