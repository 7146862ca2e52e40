/*
 * Holds every backend URL the app uses, as string constants. Two hosts are read from system
 * properties with fallback defaults: BASE_URL for the API and PREFIX for detail pages viewed
 * through WeChat. The API templates are BASE_URL plus a path, and many carry numbered placeholders
 * such as {0} and {1} that callers must fill in order. In templates like GET_CONTENT_COUNT, {0}
 * fills a path segment, as in api/{0}/NewsAmount, so one constant serves several content kinds.
 * GET_CONTENT needs eight values, from the path segment through authorizerAppId.
 */
package com.mitezo.network;

/**
 * Every member is a static final String computed when the class is first loaded. Setting
 * mitezo.base_url or mitezo.prefix after that point changes none of these values, because each
 * constant already holds the host it was built from.
 */
public class APIS {

  /**
   * 微信域名
   */
  public static final String PREFIX = System.getProperty("mitezo.prefix", "http://wechat.provider.example/");

  /**
   * 接口域名
   */
  public static final String BASE_URL = System.getProperty("mitezo.base_url", "https://api.provider.example/");

  /**
   * 登录
   */
  public static final String LOGIN = BASE_URL + "token?username={0}&password={1}&grant_type=password//登录";

  /**
   * 刷新token
   */
  public static final String REFRESH_TOKEN = BASE_URL + "token?grant_type=refresh_token&refresh_token={0}//刷新token";

  /**
   * 获取当前登陆用户
   */
  public static final String GET_CURRENT_USER = BASE_URL + "api/Users/Get//获得当前登陆用户";

  /**
   * 用户详情
   */
  public static final String GET_USER_DETAIL = BASE_URL + "api/Users/Detail//用户详情";


  /**
   * 更新用户信息
   */
  public static final String UPDATE_USER_DETAIL = BASE_URL + "api/Users/UpdateDetail?userDetailModel={0}//更新用户信息";

  /**
   * 更新用户昵称
   */
  public static final String UPDATE_USER_NICK = BASE_URL + "api/Users/UpdateUsersNickName?nickName={0}//更新用户昵称";

  /**
   * 更新用户头像
   */
  public static final String UPDATE_HEAD_IMG = BASE_URL + "api/Users/UpdateHeadImage?headImage={0}//更新头像";

  /**
   * 更新密码
   */
  public static final String UPDATE_PWD = BASE_URL + "api/Users/UpdatePwd?password={0}//更新密码";

  /**
   * 获取团队
   */
  public static final String GET_TEAM = BASE_URL + "api/Users/GetTeam//获取team";

  /**
   * 获取团队成员
   */
  public static final String GET_TEAM_MEMBER = BASE_URL + "api/Users/GetTeamMember//获取team成员";

  /**
   * 上传头像
   */
  public static final String UPLOAD_HEADER_IMG_BASE = BASE_URL + "api/upload/headImage";
  /**
   * Same upload path as UPLOAD_HEADER_IMG_BASE, with the file name passed as {0} in the image_name
   * query parameter.
   */
  public static final String UPLOAD_HEADER_IMG = BASE_URL + "api/upload/headImage?image_name={0}//上传用户头像";
  /**
   * A bare parameter name rather than a URL, so it has no BASE_URL prefix. It matches the
   * image_name query key used in UPLOAD_HEADER_IMG.
   */
  public static final String UPLOAD_HEADER_KEY_FILE = "image_name";

  /**
   * 获取服务 type: 1 个人 2 团队 3 单位
   */
  public static final String GET_ALL_SERVICE = BASE_URL + "api/Service/Get?type={0}&pageindex={1}&pagesize={2}//获取服务 1 个人 2 团队 3 单位";

  /**
   * 获取知识
   */
  public static final String GET_KNOWLEDGE = BASE_URL + "api/Knowledge/Get?type={0}&pageindex={1}&pagesize={2}//获取知识";

  /**
   * 获取健康教育
   */
  public static final String GET_HEALTHY_EDU = BASE_URL + "api/HealthEducation/Get?type={0}&pageindex={1}&pagesize={2}//获取健康教育";

  /**
   * 获取健康吧内容 type: 1 个人 2 团队 3 单位
   */
  public static final String GET_HEALTHY_BAR_INFO = BASE_URL + "api/HealthBar/Get?type={0}&pageindex={1}&pagesize={2}//获取健康吧内容 type: 1 个人 2 团队 3 单位";

  /**
   * 获取新闻
   */
  public static final String GET_NEWS = BASE_URL + "api/News/Get?type={0}&pageindex={1}&pagesize={2}//获取新闻";

  /**
   * 获取公告
   */
  public static final String GET_NOTICE = BASE_URL + "api/Notice/Get?type={0}&pageindex={1}&pagesize={2}//获得公告";

  /**
   * 获取公众号
   */
  public static final String GET_PUBLIC_INFO = BASE_URL + "api/Message/WeChat//获取公众号";

  /**
   * 发送消息
   */
  public static final String SEND_MESSAGE = BASE_URL + "api/Message/sendMessage?message={0}//发送消息";

  /**
   * 搜索
   */
  public static final String SEARCH = BASE_URL + "api/System/Search?keyword={0}//搜索";

  /**
   * 获取内容
   */
  public static final String GET_CONTENT = BASE_URL + "api/{0}/Get?spID={1}&userId={2}&type={3}&pageindex={4}&pagesize={5}&teamID={6}&authorizerAppId={7}//获取内容";

  /**
   * 获取内容数量
   */
  public static final String GET_CONTENT_COUNT = BASE_URL + "api/{0}/NewsAmount//获取内容数量";

  /**
   * Loads the content home index for one content type given as {0}, and takes no paging values,
   * unlike the Get templates above.
   */
  public static final String GET_CONTENT_INDEX = BASE_URL + "api/Content/Index?contentType={0}//获取内容首页";

  /**
   * 添加内容
   */
  public static final String ADD_CONTENT = BASE_URL + "api/{0}/Add?{1}={2}//添加内容";

  /**
   * 更新内容
   */
  public static final String UPDATE_CONTENT = BASE_URL + "api/{0}/Update?{1}={2}//更新内容";

  /**
   * 删除内容
   */
  public static final String DELETE_CONTENT = BASE_URL + "api/{0}/Delete/{1}//删除内容";

  /**
   * 引用
   */
  public static final String REFRENCE = BASE_URL + "api/{0}/Reference/{1}//引用";

  /**
   * 获取地区
   */
  public static final String GET_PROVINCE = BASE_URL + "api/System/GetProvince//获取省";
  /**
   * The city lookup takes a province code as {0}.
   */
  public static final String GET_CITY = BASE_URL + "api/System/GetCity?provinceCode={0}//获取城市";
  /**
   * The area lookup takes a city code as {0}.
   */
  public static final String GET_AREA = BASE_URL + "api/System/GetArea?cityCode={0}//获取地区";
  /**
   * Takes two values: the city goes in {0} and the area in {1}.
   */
  public static final String GET_COMMUNITY = BASE_URL + "api/System/GetCommunity?city={0}&area={1}//获取community";

  /**
   * 获得所有订单
   */
  public static final String GET_ALL_ORDER = BASE_URL + "api/Orders/Get?type={0}&pageindex={1}&pagesize={2}//获得所有订单";

  /**
   * 获得订单详情
   */
  public static final String GET_ORDER_DETAIL = BASE_URL + "api/Orders/Detail?orderID={0}&type={1}//获得订单详情";

  /**
   * 服务商签到
   */
  public static final String SERVER_SIGN = BASE_URL + "api/Orders/Signed?orderId={0}//服务商签到";

  /**
   * 指定日期
   */
  public static final String SET_JOIN_TIME = BASE_URL + "api/Orders/setJoinTime?orderTime={0}//指定日期";

  /**
   * 订单审核
   */
  public static final String ORDER_AUDIT = BASE_URL + "api/Orders/Audit?orderAudit={0}//审核订单";

  /**
   * 跟踪订单
   */
  public static final String GET_ORDER_TRACK = BASE_URL + "api/Orders/TrackInfo?orderId={0}//获得跟踪订单";

  /**
   * 添加联系人
   */
  public static final String ADD_CONTACT = BASE_URL + "api/Contacts/Add?mobile={0}&name={1}&headImage={2}&gender={3}&birthday={4}&zjhm={5}&email={6}&isContract={7}&qylx={8}&jtdz={9}//添加通讯录联系人";

  /**
   * Uses the same Contacts/Add path as ADD_CONTACT, but sends one addressBookDto value in {0} in
   * place of ten separate fields.
   */
  public static final String ADD_CONTACT2 = BASE_URL + "api/Contacts/Add?addressBookDto={0}//添加联系人";

  /**
   * 获取所有联系人
   */
  public static final String GET_ALL_CONTACT = BASE_URL + "api/Contacts/GetAll//获取全部联系人";

  /**
   * 获取联系人详情
   */
  public static final String GET_CONTACT_DETAIL = BASE_URL + "api/Contacts/Get/{0}//获取联系人详情";

  /**
   * 删除联系人
   */
  public static final String DELETE_CONTACT = BASE_URL + "api/Contacts/Delete/{0}//删除联系人";

  /**
   * 更新联系人
   */
  public static final String UPDATE_CONTACT = BASE_URL + "api/Contacts/Update?addressBookDto={0}//更新联系人";

  /**
   * 将用户分组
   */
  public static final String GROUP = BASE_URL + "api/Contacts/Group?group={0}//将用户分组";

  /**
   * 批量导入联系人
   */
  public static final String BATCH_ADD_CONTACT = BASE_URL + "api/Contacts/BatchAdding?addressBookList={0}//批量导入联系人";

  /**
   * 获取群组联系人
   */
  public static final String GET_GROUP_CONTACT = BASE_URL + "api/ContactsGroup/Get//获取群组联系人";

  /**
   * 添加联系人组
   */
  public static final String ADD_CONTACT_GROUP = BASE_URL + "api/ContactsGroup/Create?addressBookGroupDto={0}//创建联系人组";

  /**
   * 更新联系人组
   */
  public static final String UPDATE_CONTACT_GROUP = BASE_URL + "api/ContactsGroup/Update?addressBookGroupDto={0}//更新联系人组";

  /**
   * 删除联系人组
   */
  public static final String DELETE_GROUP = BASE_URL + "api/ContactsGroup/Delete/{0}//删除联系人组";

  /**
   * 根据id获取group
   */
  public static final String GET_GROUP_BY_ID = BASE_URL + "api/ContactsGroup/Detail/{0}//根据id获取group";

  /**
   * 获取最近新增联系人
   */
  public static final String GET_LATELY_GROUP = BASE_URL + "api/ContactsGroup/GetLatelyContacts?groupId={0}//获取最近新增联系人";

  /**
   * 删除组中成员
   */
  public static final String DELETE_CONTACT_FROM_GROUP = BASE_URL + "api/ContactsGroup/DeleteContact/{0}/{1}//删除组中成员";

  /**
   * 获取组成员
   */
  public static final String GET_GROUP_MEMBERS = BASE_URL + "api/ContactsGroup/GetContacts/{0}//获取组成员";

  /**
   * 获取内容模板类型
   */
  public static final String GET_CONTENT_TEMPLATE_TYPE = BASE_URL + "api/CotentTemplate/GetContentTmeplateType?contentType={0}//获取内容模板类型";

  /**
   * 获取模板名称
   */
  public static final String GET_CONTENT_TEMPLATE_NAME = BASE_URL + "api/CotentTemplate/GetTemplateName?templateTypeId={0}//获取模板名称";

  /**
   * 获取模板内容
   */
  public static final String GET_CONTENT_TEMPLATE = BASE_URL + "api/CotentTemplate/GetContentTemplate?templateID={0}//获取模板内容";

  /**
   * 获取发布记录
   */
  public static final String GET_MASS_HISTORY = BASE_URL + "api/Content/MassHistory?pageindex={0}&pagesize={1}//获取发布记录";

  /**
   * 设置新闻是否显示
   */
  public static final String SET_NEWS_WXSHOW = BASE_URL + "api/{0}/SetWeixinShow/{1}?isShow={2}//设置新闻是否显示";

  /**
   * 上传内容图片
   */
  public static final String UPLOAD_IMG_BASE = BASE_URL + "api/Upload/contentImage";
  /**
   * Content image upload, built like UPLOAD_HEADER_IMG: UPLOAD_IMG_BASE is the bare path, and here
   * the file name goes in {0}.
   */
  public static final String UPLOAD_IMG = BASE_URL + "api/Upload/contentImage?image_name={0}//上传内容图片";

  /**
   * 添加个推id
   */
  public static final String SAVE_CLIENT_ID = BASE_URL + "api/Users/saveClientID?spClientId={0}//保存个推id";

  /**
   * These detail-page bases use the PREFIX host, not BASE_URL. Each ends in "/" so an id can be
   * appended; for example, NEWS_SUFFIX + 42 gives PREFIX + "news/detail/42".
   */
  public static final String NEWS_SUFFIX = PREFIX + "news/detail/";
  public static final String NOTICE_SUFFIX = PREFIX + "notice/detail/";
  public static final String HEALTHY_EDUCATION_SUFFIX = PREFIX + "healtheducation/detail/";
  /**
   * HEALTHY_BAR_SUFFIX has the same shape as the other detail bases: PREFIX, a path, then "/"
   * ready for an id.
   */
  public static final String HEALTHY_BAR_SUFFIX = PREFIX + "healthbar/detail/";
  public static final String KNOWLEDGE_SUFFIX = PREFIX + "knowledgecontent/detail/";
  public static final String SERVICE_SUFFIX = PREFIX + "service/detail/";
  /**
   * Built from BASE_URL like the other API constants, but it has no placeholder to fill.
   */
  public static final String GET_SP_INFO = APIS.BASE_URL + "api/users/getspinfo";
}
