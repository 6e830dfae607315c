package d.c.a.http;

import d.app.core.model.TraceBrief;
import d.app.core.model.ApiResponse;
import d.app.core.model.GroupsResponse;
import d.app.core.model.TracePage;
import d.app.core.model.GroupInfo;
import d.app.core.model.PermissionItem;
import d.app.core.model.GroupNameRequest;
import d.app.core.model.UploadCheck;
import d.app.core.model.InformRequest;
import d.app.core.model.AppUsage;
import d.app.core.model.InviteResponse;
import d.app.core.model.UserInfo;
import d.app.core.model.ChildInfo;
import d.app.core.model.ControlRequest;
import d.app.core.model.InviteRequest;
import d.app.core.model.LockConfig;
import d.app.core.model.LoginCookie;
import d.app.core.model.CareInfo;
import d.app.core.model.MomentPage;
import d.app.core.model.VerificationRequest;
import d.app.core.model.IpAreaInfo;
import d.app.core.model.NcovStatus;
import d.app.core.model.VersionInfo;
import d.app.core.model.NcovCommunity;
import d.app.core.model.GroupAttrRequest;
import d.app.core.model.ReportListResponse;
import d.app.core.model.WxPayOrder;
import d.app.core.model.UserDestroyRequest;
import d.app.core.model.WechatPayRequest;
import d.app.core.model.UserCreateRequest;
import d.app.core.model.LikeResponse;
import d.app.core.model.ApiResult;
import d.app.core.model.CourseReportDetail;
import d.app.core.model.LikeRequest;
import d.app.core.model.NoticeList;
import d.app.core.model.LockSetting;
import d.app.core.model.DeviceInfo;
import d.app.core.model.EmqErrorReport;
import d.app.core.model.SiteInfo;
import d.app.core.model.Area;
import d.app.core.model.DeviceSummary;
import d.app.core.model.TokenResult;
import d.app.core.model.AppUsageData;
import d.app.core.model.PermNote;
import d.app.core.model.CalendarCare;
import d.app.core.model.Moment;
import d.app.core.model.DataResponse;
import d.app.core.model.CalendarEvent;
import d.app.core.model.VipInfoResponse;
import d.app.core.model.ListResult;

import h.l0;

import java.util.List;
import java.util.Map;

import k.a0;
import k.j0.p;
import k.j0.s;
import k.j0.t;

public interface ApiService {

    /**
     * Paths begin with "/", so they resolve from the host root and ignore any path in the base
     * URL.
     */
    @p("/v1/kebo/users/destroy")
    e.a.d_2<a0<Void>> destroyUser(@k.j0.a UserDestroyRequest body);

    /**
     * The refresh_key query value appears in logged URLs, and OkHttpLogger masks it.
     */
    @k.j0.f_2("/v1/kebo/users/token")
    e.a.d_2<LoginCookie> getUserToken(@t("refresh_key") String refreshKey);

    @k.j0.f_2("/v4/version/check")
    e.a.d_2<a0<VersionInfo>> getVersionCheck();

    @k.j0.f_2("/v1/kebo/upload/check")
    e.a.d_2<UploadCheck> getUploadCheck(@t("fsize") long fileSize, @t("key") String key);

    @k.j0.f_2("/v1/kebo/care")
    e.a.d_2<List<CareInfo>> getCare(@t("t") int time);

    @k.j0.f_2("/v1/kebo/calendar/care2")
    e.a.d_2<CalendarCare> getCalendarCare();

    @p("/v1/kebo/care")
    e.a.d_2<CareInfo> updateCare(@k.j0.a CareInfo careInfo);

    @k.j0.o("/v1/kebo/care2")
    e.a.d_2<CareInfo> postCare2(@k.j0.a CareInfo careInfo);

    @k.j0.b("/v1/kebo/care/{uid}")
    e.a.d_2<a0<Void>> deleteCare(@s("uid") String uid);

    @k.j0.o("/v1/kebo/calendar")
    e.a.d_2<CalendarEvent> createCalendar(@k.j0.a CalendarEvent calendar);

    @k.j0.b("/v1/kebo/calendar/{id}")
    e.a.d_2<a0<ApiResult>> deleteCalendar(@s("id") long id);

    @p("/v1/kebo/calendar/{id}")
    e.a.d_2<a0<ApiResult>> updateCalendar(@s("id") long id, @k.j0.a CalendarEvent body);

    @k.j0.f_2("/v1/kebo/calendar/group/{id}")
    e.a.d_2<List<CalendarEvent>> getCalendarGroup(@s("id") String id, @t("start") long start, @t("end") long end, @t("timezone") String timezone);

    @k.j0.o("/v1/kebo/posts")
    e.a.d_2<Moment> createPost(@k.j0.a Moment body);

    @k.j0.b("/v1/kebo/posts/{id}")
    e.a.d_2<a0<ApiResult>> deletePost(@s("id") String id);

    @k.j0.f_2("/v1/kebo/posts/care")
    e.a.d_2<Map<String, List<Moment>>> getPostsCare();

    @k.j0.f_2("/v1/kebo/posts/follow")
    e.a.d_2<MomentPage> getPostsFollow(@t("page") int page, @t("size") int size, @t("since") long timestamp);

    @k.j0.f_2("/v1/kebo/dossier")
    e.a.d_2<List<ChildInfo>> getDossier(@t("t") int time);

    @p("/v1/kebo/dossier")
    e.a.d_2<ChildInfo> updateDossier(@k.j0.a ChildInfo childInfo);

    @k.j0.f_2("/v1/kebo/lbs/care")
    e.a.d_2<List<DeviceInfo>> getLbsCare(@t("t") int time);

    @k.j0.f_2("/v2/kebo/course/report")
    e.a.d_2<ReportListResponse> getCourseReport(@t("uid") String uid);

    @k.j0.f_2("/v1/kebo/lbs/report/{uid}")
    e.a.d_2<TracePage> getLbsReport(@s("uid") String uid, @t("day") int day, @t("maxdays") int maxdays, @t("timezone") String timezone);

    @k.j0.f_2("/v1/kebo/course/report/detail")
    e.a.d_2<CourseReportDetail> getCourseReportDetail(@t("rid") String reportId, @t("calId") String calendarId);

    @p("/v1/kebo/course/report/detail")
    e.a.d_2<LikeResponse> updateCourseReportDetail(@k.j0.a LikeRequest body);

    /**
     * The leading space is part of the path string as written here.
     */
    @k.j0.f_2(" /v1/kebo/lbs/share/data")
    e.a.d_2<List<TraceBrief>> getLbsShareData(@t("maxdays") int day);

    @k.j0.f_2("/v1/kebo/area/user/{uid}")
    e.a.d_2<DataResponse<SiteInfo>> getAreaUser(@s("uid") String uid);

    @k.j0.o("/v1/kebo/area")
    e.a.d_2<SiteInfo> createArea(@k.j0.a SiteInfo site);

    @k.j0.b("/v1/kebo/area/{id}")
    e.a.d_2<a0<ApiResult>> deleteArea(@s("id") long id);

    @k.j0.f_2("/v1/kebo/fence/user/{uid}")
    e.a.d_2<DataResponse<Area>> getFenceUser(@s("uid") String uid);

    @k.j0.o("/v1/kebo/fence")
    e.a.d_2<Area> createFence(@k.j0.a Area fence);

    @k.j0.f_2("/v1/kebo/device/care")
    e.a.d_2<Map<String, List<DeviceSummary>>> getDeviceCare(@t("t") int time);

    @k.j0.f_2("/v1/kebo/dashboard/default/lock")
    e.a.d_2<LockSetting> getDefaultDashboardLock();

    @k.j0.f_2("/v1/kebo/perms")
    e.a.d_2<List<PermNote>> getPerms();

    @k.j0.o("/v1/kebo/perms")
    e.a.d_2<a0<ApiResult>> createPerms(@k.j0.a List<PermissionItem> body);

    @k.j0.f_2("/v1/kebo/groups")
    e.a.d_2<GroupsResponse> getGroups();

    @k.j0.f_2("/v1/kebo/groups/{gid}")
    e.a.d_2<GroupInfo> getGroup(@s("gid") String gid);

    @k.j0.o("/v1/kebo/groups")
    e.a.d_2<GroupInfo> createGroup(@k.j0.a GroupInfo body);

    @k.j0.o("/v1/kebo/groups/invite/{gid}")
    e.a.d_2<InviteResponse> inviteToGroup(@s("gid") String gid, @k.j0.a InviteRequest body);

    @p("/v1/kebo/groups/join/{code}")
    e.a.d_2<GroupInfo> joinGroup(@s("code") String code);

    @p("/v1/kebo/groups/{gid}/attr")
    e.a.d_2<Object> updateGroupAttr(@s("gid") String gid, @k.j0.a GroupAttrRequest body);

    @k.j0.b("/v1/kebo/groups/{uid}/leave")
    e.a.d_2<a0<Void>> leaveGroup(@s("uid") String uid);

    @p("/v1/kebo/groups/{gid}")
    e.a.d_2<GroupInfo> updateGroup(@s("gid") String gid, @k.j0.a GroupNameRequest body);

    @k.j0.o("/v1/kebo/groups/inform")
    e.a.d_2<l0> informGroups(@k.j0.a InformRequest body);

    @k.j0.f_2("/v1/kebo/profiles/{uid}")
    e.a.d_2<UserInfo> getProfile(@s("uid") String uid, @t("v") long infoVersion);

    @k.j0.f_2("/v3/message/show")
    e.a.d_2<NoticeList> getMessageShow(@t("startWith") boolean startWith, @t("lmTime") long lmTime);

    @k.j0.o("/v1/kebo/users")
    e.a.d_2<LoginCookie> createUser(@k.j0.a UserCreateRequest body);

    @p("/v1/kebo/profiles")
    e.a.d_2<UserInfo> updateProfile(@k.j0.a UserInfo userInfo);

    @k.j0.o("/v1/kebo/misc/emqerror")
    e.a.d_2<a0<ApiResult>> reportEmqError(@k.j0.a EmqErrorReport data);

    @k.j0.f_2("/v1/kebo/ncov/status")
    e.a.d_2<NcovStatus> getNcovStatus(@t("country") String country, @t("province") String province, @t("city") String city);

    @k.j0.f_2("/v1/kebo/ncov/community")
    e.a.d_2<NcovCommunity> getNcovCommunity(@t("location") String location, @t("distance") double distance);

    @k.j0.f_2("/v3/ips/areainfo")
    e.a.d_2<IpAreaInfo> getAreaInfo();

    @k.j0.o("/v1/kebo/dashboard/msg/lock")
    e.a.d_2<Object> lockDashboardMsg(@k.j0.a ControlRequest action);

    @k.j0.f_2("/v1/kebo/dashboard/cfg/lock")
    e.a.d_2<LockConfig> getDashboardCfgLock(@t("uid") String uid);

    @k.j0.o("/v1/kebo/dashboard/cfg/lock")
    e.a.d_2<Object> createDashboardCfgLock(@k.j0.a LockConfig config);

    @k.j0.b("/v1/kebo/dashboard/cfg/lock/{uid}")
    e.a.d_2<Object> deleteDashboardCfgLock(@s("uid") String uid);

    @k.j0.f_2("/v1/kebo/activities")
    e.a.d_2<ListResult> getActivities(@t("user_id") String userId, @t("atype") String atype, @t("limit") int limit, @t("id") String nextId, @t("action") String action, @t("package_name") String packageName, @t("days") int days);

    @k.j0.f_2("/v1/kebo/activities/summary")
    e.a.d_2<AppUsageData> getActivitiesSummary(@t("user_id") String userId, @t("days") int days, @t("time_zone") float timezone);

    @k.j0.o("/v1/kebo/activities")
    e.a.d_2<Object> createActivity(@k.j0.a AppUsage body);

    @k.j0.o("/v1/kebo/verification")
    e.a.d_2<Map<String, Object>> createVerification(@k.j0.a VerificationRequest body);

    @k.j0.o("/v1/kebo/wechat-pay/order")
    e.a.d_2<WxPayOrder> createWechatPayOrder(@k.j0.a WechatPayRequest body);

    @k.j0.f_2("/v4/user/boot")
    e.a.d_2<VipInfoResponse> getUserBoot(@t("ol") long ol);

    @k.j0.f_2("/v1/kebo/emojis")
    e.a.d_2<ApiResponse> getEmojis();

    /**
     * Same endpoint as getUploadCheck, but returns a plain call instead of an observable.
     */
    @k.j0.f_2("/v1/kebo/upload/check")
    k.d_2<TokenResult> checkUpload(@t("fsize") long key, @t("key") String fullKey);

}
