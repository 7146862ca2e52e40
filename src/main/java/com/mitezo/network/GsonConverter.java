/*
 * Turns JSON response strings from the server into entity objects, mostly by deserializing into
 * the generic envelope CommonResult parameterized with the expected payload type. Each envelope
 * method builds a TypeToken for the full generic type and calls GsonUtil.gson.fromJson. The
 * unwrapping methods call those envelope methods and return only the envelope's data field. A few
 * methods parse a bare entity class with no envelope at all. Every method is static and keeps no
 * state, so they can be called in any order and from any thread that can use GsonUtil.gson.
 */
package com.mitezo.network;

import com.google.gson.reflect.TypeToken;
import com.mitezo.adapter.Team;
import com.mitezo.entity.Area;
import com.mitezo.entity.City;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Community;
import com.mitezo.entity.Contact;
import com.mitezo.entity.ContentIndex;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.ErrorData;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.HealthBar;
import com.mitezo.entity.HealthEdu;
import com.mitezo.entity.Knowledge;
import com.mitezo.entity.LoginResult;
import com.mitezo.entity.MessageBody;
import com.mitezo.entity.News;
import com.mitezo.entity.Notice;
import com.mitezo.entity.Order;
import com.mitezo.entity.OrderDetail;
import com.mitezo.entity.OrderTrace;
import com.mitezo.entity.Province;
import com.mitezo.entity.PublicInfo;
import com.mitezo.entity.PublishRecord;
import com.mitezo.entity.PushMessage;
import com.mitezo.entity.SPUser;
import com.mitezo.entity.SearchResult;
import com.mitezo.entity.Service;
import com.mitezo.entity.TeamMember;
import com.mitezo.entity.TemplateContent;
import com.mitezo.entity.TemplateName;
import com.mitezo.entity.TemplateType;
import com.mitezo.entity.UploadedImgInfo;
import com.mitezo.entity.UserDetail;
import com.like.likeutils.network.GsonUtil;

import java.lang.reflect.Type;
import java.util.List;

public class GsonConverter
{

    /**
     * Parses the whole response as a LoginResult with no CommonResult envelope; any exception
     * thrown by fromJson reaches the caller.
     */
    public static LoginResult toLoginResult(String response)
    {
        return GsonUtil.gson.fromJson(response, LoginResult.class);
    }

    /**
     * An error body is read straight into ErrorData, also without an envelope.
     */
    public static ErrorData toErrorData(String response)
    {
        return GsonUtil.gson.fromJson(response, ErrorData.class);
    }

    /**
     * Any exception inside the try is swallowed and null is returned instead, so callers must
     * null-check the result rather than catch parse errors.
     */
    public static List<Contact> toContactList(String response)
    {
        List<Contact> contactList = null;
        try
        {
            // The anonymous TypeToken subclass keeps the full generic type
            // CommonResult<List<Contact>> at runtime; passing a plain class would lose the
            // List<Contact> argument to erasure, and the elements would not come back as Contact
            // objects.
            Type type = new TypeToken<CommonResult<List<Contact>>>() {
            }.getType();
            CommonResult<List<Contact>> contactResult = GsonUtil.gson.fromJson(response, type);
            // An empty JSON array in data yields an empty list, which callers can tell apart from
            // the null returned on failure.
            contactList = contactResult.data;
        }
        catch (Exception e)
        {
        }

        return contactList;
    }

    /**
     * Returns the whole envelope so callers can read fields besides data; exceptions are not
     * caught here.
     */
    public static CommonResult<List<GroupContact>> toCommonResultGroupContactList(String response)
    {
        Type type = new TypeToken<CommonResult<List<GroupContact>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<GroupContact> toCommonResultGroupContact(String response)
    {
        Type type = new TypeToken<CommonResult<GroupContact>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }


    /**
     * Unwraps through toCommonResultGroupContactList; unlike toContactList nothing is caught, so
     * parse errors propagate to the caller.
     */
    public static List<GroupContact> toGroupContactList(String response)
    {
        CommonResult<List<GroupContact>> contactResult = toCommonResultGroupContactList(response);
        return contactResult.data;
    }

    /**
     * Mirrors toContactList: a parse failure is swallowed and null is returned, and data is read
     * as a String.
     */
    public static CommonResult<String> toCommonResultString(String response)
    {
        CommonResult<String> strResult = null;
        try
        {
            Type type = new TypeToken<CommonResult<String>>() {
            }.getType();
            strResult = GsonUtil.gson.fromJson(response, type);
        }
        catch (Exception e)
        {
        }

        return strResult;
    }

    public static String toStringCommonResult(String response)
    {
        // When toCommonResultString has returned null after a failed parse, reading strResult.data
        // throws NullPointerException, so callers see the failure here rather than a null.
        CommonResult<String> strResult = toCommonResultString(response);
        return strResult.data;
    }


    public static CommonResult<List<Service>> toCommonResultServiceList(String response)
    {
        Type type = new TypeToken<CommonResult<List<Service>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }


    /**
     * Despite the List in its name, the payload type is a single Contact, so data must be a JSON
     * object, not an array.
     */
    public static CommonResult<Contact> toCommonResultContactList(String response)
    {
        Type type = new TypeToken<CommonResult<Contact>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static Contact toContactCommonResult(String response)
    {
        CommonResult<Contact> contact = toCommonResultContactList(response);
        return contact.data;
    }

    /**
     * For bodies that are the contact object itself, with no CommonResult around it.
     */
    public static Contact toContact(String response)
    {
        return GsonUtil.gson.fromJson(response, Contact.class);
    }

    public static CommonResult<List<HealthBar>> toCommonResultHealthyBarList(String response)
    {
        Type type = new TypeToken<CommonResult<List<HealthBar>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    /**
     * Same pattern as toGroupContactList: the envelope is parsed first, then only data is
     * returned.
     */
    public static List<HealthBar> toHealthyBarList(String response)
    {
        CommonResult<List<HealthBar>> result = toCommonResultHealthyBarList(response);
        return result.data;
    }


    public static CommonResult<List<News>> toCommonResultNewsList(String response)
    {
        Type type = new TypeToken<CommonResult<List<News>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static List<News> toNewsList(String response)
    {
        CommonResult<List<News>> result = toCommonResultNewsList(response);
        return result.data;
    }

    public static CommonResult<List<HealthEdu>> toCommonResultHealthyEduList(String response)
    {
        Type type = new TypeToken<CommonResult<List<HealthEdu>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static List<HealthEdu> toHealthyEduList(String response)
    {
        CommonResult<List<HealthEdu>> result = toCommonResultHealthyEduList(response);
        return result.data;
    }

    public static CommonResult<List<Knowledge>> toCommonResultKnowledgeList(String response)
    {
        Type type = new TypeToken<CommonResult<List<Knowledge>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static List<Knowledge> toKnowledgeList(String response)
    {
        CommonResult<List<Knowledge>> result = toCommonResultKnowledgeList(response);
        return result.data;
    }


    /**
     * Parses and unwraps in one step instead of going through a separate envelope method,
     * returning only data.
     */
    public static CurrentUser toCurrentUser(String response)
    {
        Type type = new TypeToken<CommonResult<CurrentUser>>() {
        }.getType();
        CommonResult<CurrentUser> result =  GsonUtil.gson.fromJson(response, type);
        return result.data;
    }

    public static CommonResult<UploadedImgInfo> toCommonResultUploadedImgInfo(String response)
    {
        Type type = new TypeToken<CommonResult<UploadedImgInfo>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static UploadedImgInfo toUploadedImgInfo(String response)
    {
        CommonResult<UploadedImgInfo> result = toCommonResultUploadedImgInfo(response);
        return result.data;
    }


    /**
     * Parses a raw push payload into PushMessage without an envelope; toMessageBody below does the
     * same for MessageBody.
     */
    public static PushMessage toPushMessage(String json)
    {
        return GsonUtil.gson.fromJson(json, PushMessage.class);
    }

    public static MessageBody toMessageBody(String json)
    {
        return GsonUtil.gson.fromJson(json, MessageBody.class);
    }

    /**
     * From here on most methods return the whole envelope; the list and single-object variants
     * differ only in the type argument given to TypeToken.
     */
    public static CommonResult<List<Order>> toOrderResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<Order>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<OrderDetail> toOrderDetailResult(String response)
    {
        Type type = new TypeToken<CommonResult<OrderDetail>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<OrderTrace>> toOrderTraceResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<OrderTrace>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<SPUser> toSPUserResult(String response)
    {
        Type type = new TypeToken<CommonResult<SPUser>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<Notice>> toNoticeListResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<Notice>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<Province>> toProvinceListResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<Province>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<City>> toCityListResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<City>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<Area>> toAreaListResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<Area>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<Community>> toCommunityListResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<Community>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<SearchResult> toSearchResultResult(String response)
    {
        Type type = new TypeToken<CommonResult<SearchResult>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<PublishRecord>> toPublishRecordResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<PublishRecord>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<TeamMember>> toTeamMemberListResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<TeamMember>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<Team>> toTeamListResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<Team>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    /**
     * PublicInfo is parsed bare, matching MessageService.getWechatInfo, which also declares
     * PublicInfo without a CommonResult wrapper.
     */
    public static PublicInfo toPublicInfo(String response)
    {
        return GsonUtil.gson.fromJson(response, PublicInfo.class);
    }

    public static CommonResult<UserDetail> toUserDetailResult(String response)
    {
        Type type = new TypeToken<CommonResult<UserDetail>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<ContentIndex>> toContentIndexListResult(String response)
    {
        Type type = new TypeToken<CommonResult<List<ContentIndex>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    /**
     * The template methods follow the same envelope pattern: two list payloads and one single
     * TemplateContent object.
     */
    public static CommonResult<List<TemplateType>> toCommonResultTemTypeList(String response)
    {
        Type type = new TypeToken<CommonResult<List<TemplateType>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<List<TemplateName>> toCommonResultTemNameList(String response)
    {
        Type type = new TypeToken<CommonResult<List<TemplateName>>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }

    public static CommonResult<TemplateContent> toCommonResultTemContent(String response)
    {
        Type type = new TypeToken<CommonResult<TemplateContent>>() {
        }.getType();
        return GsonUtil.gson.fromJson(response, type);
    }
}
