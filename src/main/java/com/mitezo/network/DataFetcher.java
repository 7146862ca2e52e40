/*
 * Builds and sends this app's HTTP calls to a single server whose root is APIS.BASE_URL, on top of
 * DataFetcherBase. Most public methods build a URL template from that root, a path and numbered
 * {n} placeholders. They then pass the template to the inherited fetchData or upload, together
 * with the HTTP method, content type, headers, listeners, and the values for the placeholders in
 * order. Authenticated calls get their headers from getHeaders, which keeps one map per instance
 * and rewrites its Authorization entry on every call. Login and token refresh send no headers.
 * Results come back asynchronously through Volley listeners, or through an xUtils callback for
 * uploads. The two UploadInfo builders return a configured upload that the caller runs with its
 * UploadManager.
 */
package com.mitezo.network;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.mitezo.entity.Contact;
import com.mitezo.entity.Content;
import com.mitezo.entity.Group;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.MessageWrapper;
import com.mitezo.entity.OrderJoinTime;
import com.mitezo.entity.Password;
import com.mitezo.entity.PhoneContact;
import com.mitezo.entity.User;
import com.like.likeutils.network.DataFetcherBase;
import com.like.likeutils.network.NetRequest;
import com.like.likeutils.network.ud.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * Each method is a thin wrapper that does no parsing or validation of its own. Callers always
 * receive the raw response String, and errors go to the listener they pass in.
 */
public class DataFetcher extends DataFetcherBase {

    /**
     * Created lazily and then reused for the life of this instance. Every authenticated request
     * and every UploadInfo built here holds this same map object, so a later getHeaders call with
     * another token also changes what those earlier holders see.
     */
    private Map<String, String> mCommonHeaders;

    /**
     * Returns the shared map with User-Agent fixed and Authorization set to "bearer " plus the
     * token. For example, getHeaders("abc") gives {User-Agent=imgfornote, Authorization=bearer
     * abc}. A following getHeaders("xyz") overwrites Authorization in place and returns the same
     * map. A null token becomes the text "bearer null" through string concatenation.
     */
    public Map<String, String> getHeaders(String accessToken) {
        // The User-Agent entry never changes, so it is written only when the map is first created.
        if (mCommonHeaders == null) {
            mCommonHeaders = new HashMap();
            mCommonHeaders.put("User-Agent", "imgfornote");
        }
        // Runs on every call, not only on the first, because the token can differ between requests
        // while the map stays the same.
        mCommonHeaders.put("Authorization", "bearer " + accessToken);
        return mCommonHeaders;
    }

    /**
     * Unlike the Activity and Fragment constructors, this one passes no class name to the base
     * class and does not call setDebug, so the base class keeps its own default there.
     */
    public DataFetcher(Context context) {
        super(context);
    }

    /**
     * The activity's class name goes to the base class as its second argument. Debug is switched
     * off only after super has finished, because a constructor must call super first.
     */
    public DataFetcher(Activity activity) {
        super(activity, activity.getClass().getName());
        setDebug(false);
    }


    /**
     * Fragment.getActivity() returns null while the fragment is not attached, so build this
     * fetcher only once the fragment has an activity.
     */
    public DataFetcher(Fragment fragment) {
        super(fragment.getActivity(), fragment.getClass().getName());
        setDebug(false);
    }


    /**
     * Prepares an upload to the content-image endpoint without starting it. The file is added
     * under the form field "image_name", and the headers are the shared map, so the token in force
     * when the upload runs is the latest one given to getHeaders.
     */
    public UploadManager.UploadInfo getImgUploadInfo(String accessToken, UploadManager um, File file) {
        UploadManager.UploadInfo info = um.getUploadInfo(APIS.BASE_URL + "api/Upload/contentImage");
        info.headers = getHeaders(accessToken);
        info.addParam("image_name", file);
        return info;
    }

    /**
     * Same steps as getImgUploadInfo, but the target path is "api/upload/headImage". The caller
     * still has to start the returned UploadInfo through the UploadManager it passed in.
     */
    public UploadManager.UploadInfo getHeadImgUploadInfo(String accessToken, UploadManager um, File file) {
        UploadManager.UploadInfo info = um.getUploadInfo(APIS.BASE_URL + "api/upload/headImage");
        info.headers = getHeaders(accessToken);
        info.addParam("image_name", file);
        return info;
    }

    /**
     * The username fills {0} and the password fills {1} in the query string, with grant_type fixed
     * to password. No access token exists yet, so this uses the fetchData overload that takes no
     * headers.
     */
    public void fetchLogin(String username, String pwd, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The template includes everything after "//" too. This class does no trimming of its own,
        // so any handling of that tail is left to fetchData; the same pattern recurs in most
        // templates below.
        String url = APIS.BASE_URL + "token?username={0}&password={1}&grant_type=password//\u767b\u5f55";
        fetchData(Request.Method.POST, NetRequest.CONTENTTYPE.TEXT, url, listener, errorListener, username, pwd);
    }

    /**
     * The template has no placeholders, so no values follow the listeners.
     */
    public void fetchAllContact(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Contacts/GetAll//\u83b7\u53d6\u5168\u90e8\u8054\u7cfb\u4eba";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener);
    }

    public void fetchGroupContact(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/ContactsGroup/Get//\u83b7\u53d6\u7fa4\u7ec4\u8054\u7cfb\u4eba";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * Values are matched to placeholders by position: mobile fills {0}, and so on through qylx. So
     * number lands in the zjhm field and isContract in isContract. The content type is JSON, while
     * most GET calls in this class use TEXT.
     */
    public void fetchAddContact(String accessToken, String mobile, String name, String headImg, String gender, String birthday,
                                String number, String email, String isContract, String qylx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Contacts/Add?mobile={0}&name={1}&headImage={2}&gender={3}&birthday={4}&zjhm={5}&email={6}&isContract={7}&qylx={8}&jtdz={9}//\u6dfb\u52a0\u901a\u8baf\u5f55\u8054\u7cfb\u4eba";
        fetchData(Request.Method.POST, NetRequest.CONTENTTYPE.JSON, url, getHeaders(accessToken), listener, errorListener,
                mobile, name, headImg, gender, birthday, number, email, isContract, qylx);
    }

    /**
     * The Contact goes through the fetchData overload that takes a single body object. No content
     * type or positional values are passed, so that overload alone decides how {0} is handled.
     */
    public void addContact(String accessToken, Contact contact, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Contacts/Add?addressBookDto={0}//\u6dfb\u52a0\u8054\u7cfb\u4eba";
        fetchData(Request.Method.POST, url, contact, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * Same object overload as addContact, but sent with PUT. The group update further down uses
     * POST instead.
     */
    public void fetchUpdateContact(String accessToken, Contact contact, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Contacts/Update?addressBookDto={0}//\u66f4\u65b0\u8054\u7cfb\u4eba";
        fetchData(Request.Method.PUT, url, contact, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * The contact id is inserted as a path segment, not as a query parameter.
     */
    public void fetchContactDetail(String accessToken, String contactId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Contacts/Get/{0}//\u83b7\u53d6\u8054\u7cfb\u4eba\u8be6\u60c5";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, contactId);
    }

    /**
     * The group id fills the path segment after Detail.
     */
    public void getGroupById(String accessToken, String groupID, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/ContactsGroup/Detail/{0}//\u6839\u636eid\u83b7\u53d6group";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, groupID);
    }

    /**
     * The whole PhoneContact list is handed over as one object in a single request, rather than
     * one request per contact.
     */
    public void fetchImportContacts(String accessToken, List<PhoneContact> contactList, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Contacts/BatchAdding?addressBookList={0}//\u6279\u91cf\u5bfc\u5165\u8054\u7cfb\u4eba";
        fetchData(Request.Method.POST, url, contactList, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * The contact id is inserted into the path, and the DELETE is sent with the JSON content type.
     */
    public void fetchDeleteContact(String accessToken, String contactId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Contacts/Delete/{0}//\u5220\u9664\u8054\u7cfb\u4eba";
        fetchData(Request.Method.DELETE, NetRequest.CONTENTTYPE.JSON, url, getHeaders(accessToken), listener, errorListener, contactId);
    }

    /**
     * The GroupContact is passed through the body-object overload, as in addContact.
     */
    public void fetchCreateContactGroup(String accessToken, GroupContact group, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/ContactsGroup/Create?addressBookGroupDto={0}//\u521b\u5efa\u8054\u7cfb\u4eba\u7ec4";
        fetchData(Request.Method.POST, url, group, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * Goes through the base class's upload instead of fetchData, so the result arrives on an
     * xUtils CommonCallback rather than Volley listeners. The file is the single value after the
     * callback.
     */
    public void uploadHeadImg(String accessToken, File file, Callback.CommonCallback<String> listener) {
        String url = APIS.BASE_URL + "api/upload/headImage?image_name={0}//\u4e0a\u4f20\u7528\u6237\u5934\u50cf";
        upload(getHeaders(accessToken), url, listener, file);
    }

    /**
     * Same flow as uploadHeadImg; only the path differs.
     */
    public void uploadImg(String accessToken, File file, Callback.CommonCallback<String> listener) {
        String url = APIS.BASE_URL + "api/Upload/contentImage?image_name={0}//\u4e0a\u4f20\u5185\u5bb9\u56fe\u7247";
        upload(getHeaders(accessToken), url, listener, file);
    }

    /**
     * The caller supplies type, pageindex and pagesize, in that order, to fill the three query
     * placeholders.
     */
    public void fetchService(String accessToken, String type, int pageindex, int pagesize, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Service/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u53d6\u670d\u52a1 1 \u4e2a\u4eba 2 \u56e2\u961f 3 \u5355\u4f4d";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, type, pageindex, pagesize);
    }

    /**
     * Fixes the type value to the int 1 and passes the caller's pageindex after it; fetchService
     * instead takes the type as a String.
     */
    public void fetchPersonalService(String accessToken, int pageindex, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Service/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u53d6\u670d\u52a1 1 \u4e2a\u4eba 2 \u56e2\u961f 3 \u5355\u4f4d";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, 1, pageindex);
    }

    /**
     * Fixes the type value to the int 2, with no other positional values.
     */
    public void fetchGroupService(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Service/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u53d6\u670d\u52a1 1 \u4e2a\u4eba 2 \u56e2\u961f 3 \u5355\u4f4d";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, 2);
    }

    /**
     * Fixes the type value to the int 3, with no other positional values.
     */
    public void fetchCompanyService(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Service/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u53d6\u670d\u52a1 1 \u4e2a\u4eba 2 \u56e2\u961f 3 \u5355\u4f4d";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, 3);
    }

    /**
     * The group id fills the path segment after GetContacts.
     */
    public void fetchGetGroupMembers(String accessToken, String id, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/ContactsGroup/GetContacts/{0}//\u83b7\u53d6\u7ec4\u6210\u5458";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, id);
    }


    /**
     * The GroupContact is sent as a body object using POST, while fetchUpdateContact uses PUT.
     */
    public void fetchUpdateContactGroup(String accessToken, GroupContact groupContact, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/ContactsGroup/Update?addressBookGroupDto={0}//\u66f4\u65b0\u8054\u7cfb\u4eba\u7ec4";
        fetchData(Request.Method.POST, url, groupContact, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * Uses the same type, pageindex and pagesize query shape as fetchService. The following news,
     * education and knowledge calls repeat that shape on other paths.
     */
    public void fetchHealthyBar(String accessToken, String type, int pageindex, int pagesize, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/HealthBar/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u53d6\u5065\u5eb7\u5427\u5185\u5bb9 type: 1 \u4e2a\u4eba 2 \u56e2\u961f 3 \u5355\u4f4d";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, type, pageindex, pagesize);
    }

    /**
     * Values fill {0} type, {1} pageindex and {2} pagesize, in order.
     */
    public void fetchNews(String accessToken, String type, int pageindex, int pagesize, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/News/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u53d6\u65b0\u95fb";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, type, pageindex, pagesize);
    }


    /**
     * Same paging pattern, on the HealthEducation path.
     */
    public void fetchHealthyEdu(String accessToken, String type, int pageindex, int pagesize, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/HealthEducation/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u53d6\u5065\u5eb7\u6559\u80b2";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, type, pageindex, pagesize);
    }


    /**
     * Same paging pattern, on the Knowledge path.
     */
    public void fetchKnowledge(String accessToken, String type, int pageindex, int pagesize, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Knowledge/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u53d6\u77e5\u8bc6";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, type, pageindex, pagesize);
    }


    /**
     * The MessageWrapper is passed as a body object through the object overload, with POST.
     */
    public void fetchSendMsg(String accessToken, MessageWrapper message, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Message/sendMessage?message={0}//\u53d1\u9001\u6d88\u606f";
        fetchData(Request.Method.POST, url, message, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * Reads the user that the supplied token belongs to. No placeholders are used.
     */
    public void fetchCurrentUser(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Users/Get//\u83b7\u5f97\u5f53\u524d\u767b\u9646\u7528\u6237";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener);
    }


    /**
     * The Group object is posted through the object overload, to a path under Contacts rather than
     * ContactsGroup.
     */
    public void fetchGroup(String accessToken, Group group, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Contacts/Group?group={0}//\u5c06\u7528\u6237\u5206\u7ec4";
        fetchData(Request.Method.POST, url, group, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * The group id goes into the query string here, while most other group calls put the id in the
     * path.
     */
    public void fetchLatelyGroup(String accessToken, String groupId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/ContactsGroup/GetLatelyContacts?groupId={0}//\u83b7\u53d6\u6700\u8fd1\u65b0\u589e\u8054\u7cfb\u4eba";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, groupId);
    }

    /**
     * Argument order matters: groupId fills {0} and contactId fills {1} in the path. Swapping them
     * changes which segment each id lands in.
     */
    public void fetchDeleteContactFromGroup(String accessToken, String groupId, String contactId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/ContactsGroup/DeleteContact/{0}/{1}//\u5220\u9664\u7ec4\u4e2d\u6210\u5458";
        fetchData(Request.Method.DELETE, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, groupId, contactId);
    }

    /**
     * The clientId fills spClientId in the query string.
     */
    public void fetchSaveClientId(String accessToken, String clientId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Users/saveClientID?spClientId={0}//\u4fdd\u5b58\u4e2a\u63a8id";
        // The method argument is the literal 100, handed to fetchData as-is. It is not one of the
        // Request.Method constants used elsewhere, so its handling is up to the base class.
        fetchData(100, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, clientId);
    }

    /**
     * The group id goes into the path, and the DELETE carries the JSON content type, like
     * fetchDeleteContact.
     */
    public void deleteGroup(String accessToken, String groupId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/ContactsGroup/Delete/{0}//\u5220\u9664\u8054\u7cfb\u4eba\u7ec4";
        fetchData(Request.Method.DELETE, NetRequest.CONTENTTYPE.JSON, url, getHeaders(accessToken), listener, errorListener, groupId);
    }

    /**
     * The page size is fixed at 10 and not taken from the caller. For example, getOrder(token, 2,
     * 3, …) supplies type 2, pageindex 3 and pagesize 10, in that order.
     */
    public void getOrder(String accessToken, int type, int pageIndex, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Orders/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u5f97\u6240\u6709\u8ba2\u5355";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, type, pageIndex, 10);
    }

    /**
     * orderID fills {0} and the int type fills {1} in the query string.
     */
    public void getOrderDetail(String accessToken, String orderID, int type, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Orders/Detail?orderID={0}&type={1}//\u83b7\u5f97\u8ba2\u5355\u8be6\u60c5";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, orderID, type);
    }

    /**
     * The order id fills the orderId query parameter of the TrackInfo path.
     */
    public void getOrderTrace(String accessToken, String orderID, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Orders/TrackInfo?orderId={0}//\u83b7\u5f97\u8ddf\u8e2a\u8ba2\u5355";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, orderID);
    }

    /**
     * A POST whose only data is the orderId in the query string, sent with the JSON content type.
     */
    public void serviceSign(String accessToken, String orderId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Orders/Signed?orderId={0}//\u670d\u52a1\u5546\u7b7e\u5230";
        fetchData(Request.Method.POST, NetRequest.CONTENTTYPE.JSON, url, getHeaders(accessToken), listener, errorListener, orderId);
    }

    /**
     * This template has no placeholders and no "//" tail, unlike most others in the class.
     */
    public void getUserInfo(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/users/getspinfo";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * The OrderJoinTime is passed as a body object, as with the other object-overload POSTs.
     */
    public void setOrderJoinTime(String accessToken, OrderJoinTime orderJoinTime, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Orders/setJoinTime?orderTime={0}//\u6307\u5b9a\u65e5\u671f";
        fetchData(Request.Method.POST, url, orderJoinTime, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * The caller controls all three of type, pageIndex and pageSize, unlike getOrder.
     */
    public void getNotice(String accessToken, String type, int pageIndex, int pageSize, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Notice/Get?type={0}&pageindex={1}&pagesize={2}//\u83b7\u5f97\u516c\u544a";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, type, pageIndex, pageSize);
    }

    /**
     * No placeholders; only the token-bearing headers are sent.
     */
    public void getProvince(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/System/GetProvince//\u83b7\u53d6\u7701";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * The province code fills the provinceCode query parameter.
     */
    public void getCity(String accessToken, String provinCode, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/System/GetCity?provinceCode={0}//\u83b7\u53d6\u57ce\u5e02";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, provinCode);
    }

    /**
     * The city code fills the cityCode query parameter.
     */
    public void getArea(String accessToken, String cityCode, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/System/GetArea?cityCode={0}//\u83b7\u53d6\u5730\u533a";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, cityCode);
    }

    /**
     * Needs two codes in order: cityCode fills city {0} and areaCode fills area {1}.
     */
    public void getCommunity(String accessToken, String cityCode, String areaCode, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/System/GetCommunity?city={0}&area={1}//\u83b7\u53d6community";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, cityCode, areaCode);
    }

    /**
     * Paging only: pageIndex fills {0} and pageSize fills {1}.
     */
    public void getPublishRecord(String accessToken, int pageIndex, int pageSize, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Content/MassHistory?pageindex={0}&pagesize={1}//\u83b7\u53d6\u53d1\u5e03\u8bb0\u5f55";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, pageIndex, pageSize);
    }

    /**
     * The search key is passed as the single positional value for the keyword query parameter.
     */
    public void search(String accessToken, String searchKey, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/System/Search?keyword={0}//\u641c\u7d22";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, searchKey);
    }

    /**
     * The first path segment comes from the caller, so one method covers several controllers. For
     * example, refrence(t, "News", "5") fills the path as api/News/Reference/5.
     */
    public void refrence(String accessToken, String type, String id, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/{0}/Reference/{1}//\u5f15\u7528";
        fetchData(Request.Method.POST, NetRequest.CONTENTTYPE.JSON, url, getHeaders(accessToken), listener, errorListener, type, id);
    }

    /**
     * No placeholders; the team is resolved from the token in the headers.
     */
    public void getTeamMember(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Users/GetTeamMember//\u83b7\u53d6team\u6210\u5458";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * Same shape as getTeamMember, on the GetTeam path.
     */
    public void getTeam(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Users/GetTeam//\u83b7\u53d6team";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * collectionName chooses the controller segment, id fills the segment after SetWeixinShow, and
     * the int isShow fills the query. Like fetchSaveClientId, it passes the literal 100 as the
     * method.
     */
    public void setWXShow(String accessToken, String collectionName, String id, int isShow, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/{0}/SetWeixinShow/{1}?isShow={2}//\u8bbe\u7f6e\u65b0\u95fb\u662f\u5426\u663e\u793a";
        fetchData(100, NetRequest.CONTENTTYPE.JSON, url, getHeaders(accessToken), listener, errorListener, collectionName, id, isShow);
    }

    /**
     * The name fills the controller segment in front of NewsAmount.
     */
    public void getContentCount(String accessToken, String name, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/{0}/NewsAmount//\u83b7\u53d6\u5185\u5bb9\u6570\u91cf";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, name);
    }

    /**
     * No placeholders; only the headers are sent.
     */
    public void getPublicInfo(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Message/WeChat//\u83b7\u53d6\u516c\u4f17\u53f7";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * No placeholders; the user is resolved from the token.
     */
    public void getUserDetail(String accessToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Users/Detail//\u7528\u6237\u8be6\u60c5";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * Only a head image value is sent, in the headImage query parameter; the file itself goes up
     * through uploadHeadImg or getHeadImgUploadInfo.
     */
    public void updateHeadImg(String accessToken, String headImg, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Users/UpdateHeadImage?headImage={0}//\u66f4\u65b0\u5934\u50cf";
        fetchData(Request.Method.POST, NetRequest.CONTENTTYPE.JSON, url, getHeaders(accessToken), listener, errorListener, headImg);
    }

    /**
     * The Password object is passed through the body-object overload with POST.
     */
    public void updatePwd(String accessToken, Password password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Users/UpdatePwd?password={0}//\u66f4\u65b0\u5bc6\u7801";
        fetchData(Request.Method.POST, url, password, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * The content type String fills the contentType query parameter.
     */
    public void getContentIndex(String accessToken, String contentType, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Content/Index?contentType={0}//\u83b7\u53d6\u5185\u5bb9\u9996\u9875";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, contentType);
    }

    /**
     * Sent as a POST with the TEXT content type, unlike updateHeadImg, which uses JSON.
     */
    public void updateUserNick(String accessToken, String nick, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Users/UpdateUsersNickName?nickName={0}//\u66f4\u65b0\u7528\u6237\u6635\u79f0";
        fetchData(Request.Method.POST, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, nick);
    }

    /**
     * The User object is passed through the body-object overload.
     */
    public void updateUserDetail(String accessToken, User user, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/Users/UpdateDetail?userDetailModel={0}//\u66f4\u65b0\u7528\u6237\u4fe1\u606f";
        fetchData(Request.Method.POST, url, user, getHeaders(accessToken), listener, errorListener);
    }

    /**
     * Both path segments come from the caller. For example, deleteContent(t, "Notice", "42") fills
     * the path as api/Notice/Delete/42, with type first and contentId second.
     */
    public void deleteContent(String accessToken, String type, String contentId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/{0}/Delete/{1}//\u5220\u9664\u5185\u5bb9";
        fetchData(Request.Method.DELETE, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, type, contentId);
    }

    /**
     * type fills {0} and typeNmae fills {1}, so typeNmae becomes the query key itself. {2} is not
     * among the positional values; the Content object is passed separately, the same way the
     * single-object methods pass their lone {0}.
     */
    public void addContent(String accessToken, String type, String typeNmae, Content content, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/{0}/Add?{1}={2}//\u6dfb\u52a0\u5185\u5bb9";
        fetchData(Request.Method.POST, url, content, getHeaders(accessToken), listener, errorListener, type, typeNmae);
    }

    /**
     * Same placeholder split as addContent, but on the Update path, and also sent with POST.
     */
    public void updateContent(String accessToken, String type, String typeNmae, Content content, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/{0}/Update?{1}={2}//\u66f4\u65b0\u5185\u5bb9";
        fetchData(Request.Method.POST, url, content, getHeaders(accessToken), listener, errorListener, type, typeNmae);
    }

    /**
     * The int contentType fills the query; the path is spelled "CotentTemplate", which the other
     * template calls share.
     */
    public void getContentTemplateType(String accessToken, int contentType, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/CotentTemplate/GetContentTmeplateType?contentType={0}//\u83b7\u53d6\u5185\u5bb9\u6a21\u677f\u7c7b\u578b";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, contentType);
    }

    /**
     * The template type id fills templateTypeId.
     */
    public void getContentTemplateName(String accessToken, String templateTypeID, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/CotentTemplate/GetTemplateName?templateTypeId={0}//\u83b7\u53d6\u6a21\u677f\u540d\u79f0";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, templateTypeID);
    }

    /**
     * The argument named contentId is what fills the templateID query parameter.
     */
    public void getContentTemplate(String accessToken, String contentId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/CotentTemplate/GetContentTemplate?templateID={0}//\u83b7\u53d6\u6a21\u677f\u5185\u5bb9";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, contentId);
    }

    /**
     * Eight values for eight placeholders, matched by position. The String type picks the
     * controller segment {0}, while the int sourceType fills the type query parameter {3}. For
     * example, type "News" with sourceType 1 gives api/News/Get?…&type=1.
     */
    public void getContent(String accessToken, String type, int spId, int userId, int sourceType, int pageIndex, int pageSize, int teamId, String authorizerAppId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "api/{0}/Get?spID={1}&userId={2}&type={3}&pageindex={4}&pagesize={5}&teamID={6}&authorizerAppId={7}//\u83b7\u53d6\u5185\u5bb9";
        fetchData(Request.Method.GET, NetRequest.CONTENTTYPE.TEXT, url, getHeaders(accessToken), listener, errorListener, type, spId, userId, sourceType, pageIndex, pageSize, teamId, authorizerAppId);
    }


    /**
     * Like fetchLogin, this uses the no-headers overload, so it works without a valid access
     * token. The refresh token fills the only placeholder.
     */
    public void refershToken(String refreshToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = APIS.BASE_URL + "token?grant_type=refresh_token&refresh_token={0}//\u5237\u65b0token";
        fetchData(Request.Method.POST, NetRequest.CONTENTTYPE.TEXT, url, listener, errorListener, refreshToken);
    }

}
