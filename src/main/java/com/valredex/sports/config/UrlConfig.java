/*
 * Holds the HTTP endpoint addresses the app calls, each built by joining a server base with a
 * fixed path. The base comes from a Java system property with a built-in default. Every constant
 * is computed when the class is first loaded, so the property must be set before any code touches
 * UrlConfig; later changes have no effect. The geocoder address uses its own property and does not
 * depend on the base. The paths are grouped by feature: general functions, venue booking and
 * payment, finding mates, and training courses.
 */
package com.valredex.sports.config;

public class UrlConfig {

	// The server: the Java system property sports.server, else the given host
	public static final String PRE = System.getProperty("sports.server", "http://320.api.venue-service.example");
	// The map geocoder: the property sports.geocoder, else the given host
	public static final String GEOCODER = System.getProperty("sports.geocoder", "http://api.map.baidu.com") + "/geocoder";

	/**
	 * PRE has no trailing slash, so each path in this class begins with one; a base that ends in a
	 * slash would produce a double slash.
	 */
	public static final String SPORTS                 = PRE + "/ReverseVenue/GetSportsEvents.do";

	// 获取可预订的场馆信息
	public static final String GetReversable                 = PRE + "/ReverseVenue/GetReversable";
	// 查询一条单独的场馆
	public static final String GETVENUEINFO1                 = PRE + "/ReverseVenue/GetVenueInfo.do";
	//查询场馆时段订场余量
	public static final String ORDERNO                       = PRE+ "/ReverseVenue/OrderConsumeless";

	// 场馆信息详情
	public static final String  VENUEDETAILINFO        = PRE + "/ReverseVenue/GetVenueDetail.do";

	//注册
	public static final String REGISTER  = PRE+"/BaseFunction/Register.do";
	/**
	 * Both registration paths keep the .do suffix, while some endpoints below, such as CityInfo,
	 * omit it. Callers must therefore use each constant exactly as given rather than adding a
	 * suffix.
	 */
	public static final String REGISTER_GET_AUTH  = PRE+"/BaseFunction/GetAuthCode.do";
	//投诉建议反馈
	public static final String FEEDBACKSUGGEST  = PRE+"/BaseFunction/OpinionFeedback.do";
	//首页
	public static final String HOMEPAGE  = PRE+"/BaseFunction/HomePage.do";
	//所有运动类别
	public static final String SportsForSift  = PRE+"/BaseFunction/SportsForSift.do";
	//上传头像
	public static final String UploadImage  = PRE+"/BaseFunction/uploadPic.do";
	//版本
	public static final String	VersionInfo = PRE +"/BaseFunction/VersionInfo.do";
	//推送消息
	public static final String	Push = PRE +"/BaseFunction/Push.do";
	//获取推送消息
	public static final String	GetPushMessage = PRE +"/BaseFunction/GetPushMessage.do";
	//登录
	public static final String	LOGIN = PRE +"/BaseFunction/Login.do";
	//忘记密码
	public static final String	FINDPWD = PRE +"/BaseFunction/ResetPasswd.do";
	//修改密码
	public static final String	MODIFYPWD = PRE +"/BaseFunction/ChangePasswd.do";
	//修改用户资料
	public static final String	EDITINFO = PRE +"/BaseFunction/EditUserData.do";
	//登出
	public static final String  LOGOUT = PRE+"/BaseFunction/Logout.do";
	//app配置中心
	public static final String AppCenter   = PRE+"/BaseFunction/AppCenter.do";
	/**
	 * AppCenterSwitch and Statistic_AppCenter share the AppCenter stem within BaseFunction, but
	 * each resolves to a distinct path.
	 */
	public static final String AppCenterSwitch   = PRE+"/BaseFunction/AppCenterSwitch.do";
	public static final String Statistic_AppCenter   = PRE+"/BaseFunction/Statistic_AppCenter.do";
	/**
	 * Has no .do suffix, unlike its neighbours in this group.
	 */
	public static final String CityInfo   = PRE+"/BaseFunction/CityList";
	public static final String ClearMessage = PRE+"/BaseFunction/ClearMessage.do";

//--------------------------------------------场馆预定------------------------------

	// 道中查询场馆
	public static final String SearchVenue             = PRE + "/Search/Venues.do";
	//新道中查询场馆
	public static final String SearchVenue2            = PRE + "/Search2";
	/**
	 * SearchDazi stays under the older Search prefix with .do, while SearchVenue2 above uses the
	 * bare Search2 path.
	 */
	public static final String SearchDazi              = PRE+ "/Search/Mates.do";//道中查搭子
	//查询市级场馆列表
	public static final String VENUELIST_1                 = PRE + "/ReverseVenue2/VenueListBase";
	//查询区级场馆列表
	public static final String VENUELIST_2                 = PRE + "/ReverseVenue2/VenueListMap";
	// 猜你喜欢
	public static final String VENUELIST                 = PRE + "/ReverseVenue/GetVenueList.do";
	//场馆详情
	public static final String VENUEDINFO              = PRE + "/ReverseVenue/VenueDetail2.do";
	//时段区域详情
	public static final String HOURAREAINFO            = PRE + "/ReverseVenue/GetHourRegulationAreaDetail.do";
	//区域详情
	public static final String AreaInfo                   = PRE + "/ReverseVenue/AreaInfo.do";
	//门票区域详情
	public static final String TICKETAREAINFO          = PRE + "/ReverseVenue/GetEntranceTicketRegulationAreaDetail.do";
	//预定场馆
	public static final String PlacePreOrder           = PRE + "/ReverseVenue/PrePlaceOrder.do";
	/**
	 * A separate path from PlacePreOrder in the same ReverseVenue group. Both end in .do, whereas
	 * the payment paths under Pay below have no suffix.
	 */
	public static final String PlaceOrder              = PRE + "/ReverseVenue/PlaceOrder.do";
	//优惠券详情
	public static final String CouponDetail            = PRE + "/ReverseVenue/CouponDetail.do";
	//微信支付
	public static final String PayWeixin               = PRE + "/Pay/WechatPay";
	//银联支付
	public static final String PayYinlian              = PRE + "/Pay/UnionPay";
	//退款
	public static final String Refund                  = PRE + "/RefundManager/Refund.do";
	//已预定场馆
	public static final String AREABOOKALREADY         = PRE + "/OrderManager/ReversedArea.do";
	/**
	 * Detail counterpart of AREABOOKALREADY. Like it, it sits in the OrderManager group rather
	 * than ReverseVenue.
	 */
	public static final String AREABOOKALREADYINFO         = PRE + "/OrderManager/ReversedAreaDetail.do";
	//支付成功通知服务端并执行callback
	public static final String PayCallBack             = PRE + "/OrderManager/OrderResult.do";
	//删除订单
	public static final String DELETEORDER             = PRE + "/OrderManager/DeleteOrder.do";
	//撤销订单
	public static final String CANCELORDER             = PRE + "/OrderManager/RevokeOrder.do";
	//8城活动
	public static final String EightCity                  = PRE+"/Theme/CityList";
	/**
	 * EightTheme shares the Theme prefix with EightCity, and both omit the .do suffix.
	 */
	public static final String EightTheme                  = PRE+"/Theme/VenueList";

//--------------------------------------------找搭子------------------------------


	//搜搭子列表
	public static final String FINDDAZI                 = PRE + "/SearchMate/GetMateList.do";
	//搭子详情
	public static final String MATEDETAILE = PRE+"/SearchMate/MateDetail.do";
	/**
	 * MATEDETAILE and MATEDETAILE2 resolve to different paths, MateDetail.do and MateDetail2.do,
	 * so they are not interchangeable.
	 */
	public static final String MATEDETAILE2 = PRE+"/SearchMate/MateDetail2.do";


	//搭子管理列表页
	public static final String PUBLISH                   = PRE + "/MateManager/IssueOrEditMate.do";
	/**
	 * The MateManager constants from PUBLISH to REJECTORACCEPT share one prefix and the .do
	 * suffix, so a change to that server path must be applied to each of them.
	 */
	public static final String GETJOINED                   = PRE + "/MateManager/GetJoinedMates.do";
	public static final String GETREPUBLISHED                   = PRE + "/MateManager/GetIssuedMates.do";
	public static final String DeleteIssuedMate                   = PRE + "/MateManager/DeleteIssuedMate.do";
	public static final String DeleteJoinedMate                   = PRE + "/MateManager/DeleteJoinedMate.do";
	public static final String REJECTORACCEPT                   = PRE + "/MateManager/InspectApplication.do";

	//查询报名情况
	public static final String AreadyApply                   = PRE + "/MateManager/QueryApplication.do";

	/**
	 * These two sit under SearchMate rather than MateManager, although AreadyApply above, which
	 * also deals with applications, uses MateManager.
	 */
	public static final String ALREADYAPPLYDAZI           = PRE+"/SearchMate/ActorQuery.do";
	public static final String APPLYDAZI                   = PRE +"/SearchMate/MateApply.do";

	//解散搭子
	public static final String DISMISSMATE                   = PRE + "/MateManager/DismissMate.do";
	//退出活动
	public static final String QuitActivity                   = PRE + "/MateManager/QuitActivity.do";

	//举报
	public static final String MateOrUser                   = PRE +"/Report/MateOrUser.do";

//--------------------------------------------培训------------------------------

	public static final String CourseDetail = PRE + "/Course/CourseDetail.do";
	/**
	 * The training constants use two prefixes: Course for CourseDetail and ReverseCourse, and
	 * MyCourse for the four that follow.
	 */
	public static final String ReverseCourse = PRE + "/Course/ReverseCourse.do";
	public static final String MyCourseList = PRE + "/MyCourse/MyCourseList.do";
	public static final String MyCourseDetail = PRE + "/MyCourse/MyCourseDetail.do";
	public static final String CancelMyCourse = PRE + "/MyCourse/CancelMyCourse.do";
	public static final String DeleteMyCourse = PRE + "/MyCourse/DeleteMyCourse.do";

}
