/*
 * Declares the REST endpoints that ApiClient turns into a live implementation through Retrofit, so
 * each method issues one HTTP request through the shared client. The annotations pick the verb and
 * path, @Path values fill the braces in the path, @Query values are appended as URL parameters,
 * and the Gson converter serializes @Body objects to JSON. Observable results come from the
 * RxJava2 call adapter. For methods returning a bare model type, a non-2xx status arrives as an
 * HttpException error, which is the case BaseHttpObserver maps to result codes.
 */
package d.c.a.http;

import app.model.TraceBrief;
import app.data.ApiResponse;
import app.data.GroupsResponse;
import app.data.TracePage;
import app.data.GroupInfo;
import app.data.PermissionItem;
import app.data.GroupNameRequest;
import app.data.TokenResult;
import app.data.InformRequest;
import app.data.AppUsage;
import app.model.CodeResult;
import app.data.UserInfo;
import app.data.ChildInfo;
import app.data.ControlRequest;
import app.data.AutoCareSetting;
import app.data.LockConfig;
import app.data.LoginCookie;
import app.data.CareInfo;
import app.data.MomentPage;
import app.model.SendCodeRequest;
import app.data.Country;
import app.data.CaseInfo;
import app.data.VersionInfo;
import app.data.VirusResponse;
import app.data.Permissions;
import app.data.ReportListResponse;
import app.data.WxPayOrder;
import app.data.ReasonList;
import app.data.PaymentRequest;
import app.model.LoginRequest;
import app.data.LikeResponse;
import app.data.ApiResult;
import d.app.core.model.CourseReportDetail;
import app.data.LikeRequest;
import app.data.NoticeList;
import app.data.LockSetting;
import app.data.DeviceInfo;
import app.data.ErrorReport;
import app.data.SiteInfo;
import app.data.Area;
import app.data.DeviceSummary;
import app.data.TokenResult;
import app.data.AppUsageData;
import app.model.PermNote;
import app.data.CalendarCache;
import app.data.Moment;
import app.data.DataResponse;
import app.data.CalendarEvent;
import app.data.VipInfoResponse;
import app.data.ListResult;

import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import io.reactivex.Observable;

/**
 * Paths that begin with a slash are resolved against the host of the base URL, and any path
 * segments in that base URL are dropped. Version prefixes such as v1, v3 and v4 therefore live
 * entirely in these strings.
 */
public interface ApiService {

    /**
     * Wrapping the result in Response<Void> means a non-2xx status is emitted as a normal Response
     * rather than as an error, so the subscriber has to check isSuccessful() itself; Void discards
     * the body.
     */
    @PUT("/v1/kebo/users/destroy")
    Observable<Response<Void>> deleteAccount(@Body ReasonList body);

    /**
     * The refresh key travels as a URL query parameter, so it appears in the request line, and
     * OkHttpLogger masks it before logging.
     */
    @GET("/v1/kebo/users/token")
    Observable<LoginCookie> refreshCookie(@Query("refresh_key") String refreshKey);

    @GET("/v4/version/check")
    Observable<Response<VersionInfo>> getVersion();

    /**
     * File size goes out as fsize and the key string as key; getFileToken hits the same path with
     * the same two parameters but returns a Call.
     */
    @GET("/v1/kebo/upload/check")
    Observable<TokenResult> getUploadToken(@Query("fsize") long fileSize, @Query("key") String key);

    @GET("/v1/kebo/care")
    Observable<List<CareInfo>> getCare(@Query("t") int time);

    @GET("/v1/kebo/calendar/care2")
    Observable<CalendarCache> getCalendarCare();

    @PUT("/v1/kebo/care")
    Observable<CareInfo> setTop(@Body CareInfo careInfo);

    @POST("/v1/kebo/care2")
    Observable<CareInfo> addCare(@Body CareInfo careInfo);

    @DELETE("/v1/kebo/care/{uid}")
    Observable<Response<Void>> deleteCare(@Path("uid") String uid);

    @POST("/v1/kebo/calendar")
    Observable<CalendarEvent> createCalendar(@Body CalendarEvent calendar);

    /**
     * The long id is written into the path as a decimal string, so id 42 gives
     * /v1/kebo/calendar/42. Response<ApiResult> keeps the status visible while still parsing the
     * body on success.
     */
    @DELETE("/v1/kebo/calendar/{id}")
    Observable<Response<ApiResult>> deleteCalendar(@Path("id") long id);

    @PUT("/v1/kebo/calendar/{id}")
    Observable<Response<ApiResult>> updateCalendar(@Path("id") long id, @Body CalendarEvent body);

    @GET("/v1/kebo/calendar/group/{id}")
    Observable<List<CalendarEvent>> listCalendar(@Path("id") String id, @Query("start") long start, @Query("end") long end, @Query("timezone") String timezone);

    @POST("/v1/kebo/posts")
    Observable<Moment> publishMoment(@Body app.data.AppEventData body);

    @DELETE("/v1/kebo/posts/{id}")
    Observable<Response<ApiResult>> deleteMoment(@Path("id") String id);

    /**
     * The response must be a JSON object: its keys become map keys, and each value is an array of
     * moments.
     */
    @GET("/v1/kebo/posts/care")
    Observable<Map<String, List<Moment>>> getPostsCare();

    /**
     * All three paging arguments are primitives, so page, size and since are always sent.
     */
    @GET("/v1/kebo/posts/follow")
    Observable<MomentPage> getMoments(@Query("page") int page, @Query("size") int size, @Query("since") long timestamp);

    @GET("/v1/kebo/dossier")
    Observable<List<ChildInfo>> getDossier(@Query("t") int time);

    @PUT("/v1/kebo/dossier")
    Observable<ChildInfo> updateDossier(@Body ChildInfo childInfo);

    @GET("/v1/kebo/lbs/care")
    Observable<List<DeviceInfo>> getDeviceList(@Query("t") int time);

    @GET("/v2/kebo/course/report")
    Observable<ReportListResponse> getCourseReport(@Query("uid") String uid);

    @GET("/v1/kebo/lbs/report/{uid}")
    Observable<TracePage> getTraceList(@Path("uid") String uid, @Query("day") int day, @Query("maxdays") int maxdays, @Query("timezone") String timezone);

    @GET("/v1/kebo/course/report/detail")
    Observable<CourseReportDetail> getCourseReportDetail(@Query("rid") String reportId, @Query("calId") String calendarId);

    @PUT("/v1/kebo/course/report/detail")
    Observable<LikeResponse> updateCourseReportDetail(@Body LikeRequest body);

    @GET(" /v1/kebo/lbs/share/data")
    Observable<List<TraceBrief>> loadTraces(@Query("maxdays") int day);

    @GET("/v1/kebo/area/user/{uid}")
    Observable<DataResponse<SiteInfo>> getAreaUser(@Path("uid") String uid);

    @POST("/v1/kebo/area")
    Observable<SiteInfo> saveSite(@Body SiteInfo site);

    @DELETE("/v1/kebo/area/{id}")
    Observable<Response<ApiResult>> deleteSite(@Path("id") long id);

    @GET("/v1/kebo/fence/user/{uid}")
    Observable<DataResponse<Area>> loadArea(@Path("uid") String uid);

    @POST("/v1/kebo/fence")
    Observable<Area> saveArea(@Body Area fence);

    /**
     * This has the same shape as getPostsCare: a JSON object keyed by string, with each value an
     * array.
     */
    @GET("/v1/kebo/device/care")
    Observable<Map<String, List<DeviceSummary>>> getDeviceCare(@Query("t") int time);

    @GET("/v1/kebo/dashboard/default/lock")
    Observable<LockSetting> getLockSetting();

    @GET("/v1/kebo/perms")
    Observable<List<PermNote>> getPermNotes();

    /**
     * The list body is serialized as a JSON array of permission items.
     */
    @POST("/v1/kebo/perms")
    Observable<Response<ApiResult>> reportPermissions(@Body List<PermissionItem> body);

    @GET("/v1/kebo/groups")
    Observable<GroupsResponse> getGroups();

    @GET("/v1/kebo/groups/{gid}")
    Observable<GroupInfo> getGroup(@Path("gid") String gid);

    @POST("/v1/kebo/groups")
    Observable<GroupInfo> createGroup(@Body GroupInfo body);

    @POST("/v1/kebo/groups/invite/{gid}")
    Observable<CodeResult> inviteToGroup(@Path("gid") String gid, @Body AutoCareSetting body);

    @PUT("/v1/kebo/groups/join/{code}")
    Observable<GroupInfo> joinGroup(@Path("code") String code);

    /**
     * Because the result is typed as Object, Gson parses the body into generic maps, lists,
     * strings, doubles or booleans rather than a model class. postControl, saveLockConfig,
     * deleteLockConfig and createActivity do the same.
     */
    @PUT("/v1/kebo/groups/{gid}/attr")
    Observable<Object> updateGroupAttr(@Path("gid") String gid, @Body Permissions body);

    /**
     * Like deleteAccount, a failing status comes back as a Response to inspect, not as an error.
     */
    @DELETE("/v1/kebo/groups/{uid}/leave")
    Observable<Response<Void>> leaveGroup(@Path("uid") String uid);

    @PUT("/v1/kebo/groups/{gid}")
    Observable<GroupInfo> renameGroup(@Path("gid") String gid, @Body GroupNameRequest body);

    /**
     * ResponseBody skips Gson conversion and hands over the raw body, which the subscriber has to
     * read and close.
     */
    @POST("/v1/kebo/groups/inform")
    Observable<ResponseBody> inform(@Body InformRequest body);

    @GET("/v1/kebo/profiles/{uid}")
    Observable<UserInfo> getProfile(@Path("uid") String uid, @Query("v") long infoVersion);

    /**
     * Boolean query values are written as the text true or false.
     */
    @GET("/v3/message/show")
    Observable<NoticeList> getNotices(@Query("startWith") boolean startWith, @Query("lmTime") long lmTime);

    @POST("/v1/kebo/users")
    Observable<LoginCookie> login(@Body LoginRequest body);

    @PUT("/v1/kebo/profiles")
    Observable<UserInfo> updateProfile(@Body UserInfo userInfo);

    @POST("/v1/kebo/misc/emqerror")
    Observable<Response<ApiResult>> reportMqttError(@Body ErrorReport data);

    @GET("/v1/kebo/ncov/status")
    Observable<CaseInfo> regionCases(@Query("country") String country, @Query("province") String province, @Query("city") String city);

    /**
     * The double distance is formatted with its toString form, so 1.5 becomes distance=1.5.
     */
    @GET("/v1/kebo/ncov/community")
    Observable<VirusResponse> nearbyCases(@Query("location") String location, @Query("distance") double distance);

    @GET("/v3/ips/areainfo")
    Observable<Country> getCountryList();

    @POST("/v1/kebo/dashboard/msg/lock")
    Observable<Object> postControl(@Body ControlRequest action);

    @GET("/v1/kebo/dashboard/cfg/lock")
    Observable<LockConfig> getLockConfig(@Query("uid") String uid);

    @POST("/v1/kebo/dashboard/cfg/lock")
    Observable<Object> saveLockConfig(@Body LockConfig config);

    @DELETE("/v1/kebo/dashboard/cfg/lock/{uid}")
    Observable<Object> deleteLockConfig(@Path("uid") String uid);

    /**
     * Any String argument that is null is omitted from the URL, while limit and days are always
     * sent because they are primitives.
     */
    @GET("/v1/kebo/activities")
    Observable<ListResult> listAppUsage(@Query("user_id") String userId, @Query("atype") String atype, @Query("limit") int limit, @Query("id") String nextId, @Query("action") String action, @Query("package_name") String packageName, @Query("days") int days);

    /**
     * The float time zone is formatted with its toString form, so 8f becomes time_zone=8.0 and
     * 5.5f becomes time_zone=5.5.
     */
    @GET("/v1/kebo/activities/summary")
    Observable<AppUsageData> getActivitiesSummary(@Query("user_id") String userId, @Query("days") int days, @Query("time_zone") float timezone);

    @POST("/v1/kebo/activities")
    Observable<Object> createActivity(@Body AppUsage body);

    /**
     * The reply is parsed into a generic map, so any numbers in it come back as Double under
     * Gson's default handling of Object.
     */
    @POST("/v1/kebo/verification")
    Observable<Map<String, Object>> createVerification(@Body SendCodeRequest body);

    @POST("/v1/kebo/wechat-pay/order")
    Observable<WxPayOrder> createPayOrder(@Body PaymentRequest body);

    @GET("/v4/user/boot")
    Observable<VipInfoResponse> fetchVipInfo(@Query("ol") long ol);

    @GET("/v1/kebo/emojis")
    Observable<ApiResponse> fetchGifs();

    /**
     * Same endpoint as getUploadToken, but returns a plain call instead of an observable.
     */
    @GET("/v1/kebo/upload/check")
    Call<TokenResult> getFileToken(@Query("fsize") long key, @Query("key") String fullKey);

}
