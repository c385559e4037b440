/*
 * Fetches share configuration from the share API with xUtils GET requests and keeps the results in
 * public static fields that other share code reads. refreshShares decides which share-info flags
 * to request, throttled by timestamps held in Constant. requestShareInfo decrypts each reply, and
 * dispatchShares routes it by flag 905, 906 or 907. Flag 905 fills quanList, 906 fills groupList
 * and otherList, and 907 fills friendList; 905 and 907 also publish package and version arrays
 * into ShareApps. fetchSecondTurn and fetchBlacklist fill secondTurn, shareImage and blacklist
 * from plain JSON. pickInstalledApp and getShareNames read the stored arrays and lists, so until a
 * reply arrives they see whatever was stored before.
 */
package com.tortavo.share;

import android.content.Context;

import apps.ShareApps;

import com.tortavo.common.Constant;
import com.tortavo.model.ErrorRecord;
import com.tortavo.utils.AppUtils;
import com.tortavo.utils.LogUtils;
import com.tortavo.utils.NetUtils;
import com.tortavo.utils.StringUtils;
import com.tortavo.utils.SystemUtills;
import com.tortavo.utils.UEncrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShareSourceLoader {
	private static String logTag = "ShareSourceUtils";
	/**
	 * Each row is a String array holding p, s, r, n and n_d, with d_url and _info appended when
	 * n_d equals "3001". Index 3 (n) is what getShareNames shows. quanList and friendList hold
	 * rows in reverse of the response order.
	 */
	public static List<String[]> quanList = new ArrayList<String[]>();
	public static List<String[]> friendList = new ArrayList<String[]>();
	/**
	 * groupList takes rows whose t is "1" and otherList rows whose t is "2", both in response
	 * order and both from the 906 reply.
	 */
	public static List<String[]> groupList = new ArrayList<String[]>();
	public static List<String[]> otherList = new ArrayList<String[]>();
	/**
	 * Replaced wholesale by parseBlacklist with the strings from the blacklist response.
	 */
	public static List<String> blacklist = new ArrayList<String>();

	public static int requestLimit = 20000;

	/**是否开启了2次遍朋友分享项 */
	public static boolean secondTurn = false;

	/**
	 * 是否开启2次遍码
	 * @param context
	 */
	public static void fetchSecondTurn(Context context){
		String url = Constant.SHARE_API_URL + "/getSecondTurn";
		url = url + "?p=" + Constant.PACKFLAG + "&vc=" + AppUtils.getVersionCode(context) +
				"&vn=" + AppUtils.getVersionName(context);

		RequestParams requestParams = new RequestParams(url);
		x.http().request(HttpMethod.GET, requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// An empty body is ignored, so secondTurn and shareImage keep their previous
				// values.
				if (!StringUtils.isEmpty(result)) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(result);
						parseSecondTurn(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				// Failures only log, so secondTurn and shareImage keep their previous values.
				LogUtils.v(logTag, "http request onError...");
				final ErrorRecord errorRecord = new ErrorRecord();

				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					LogUtils.d(logTag, "http-onError-1:" + httpEx.toString());
					errorRecord.setCode("" + responseCode);
					errorRecord.setMessage(responseMsg);
				} else {
					errorRecord.setCode("-1");
					errorRecord.setMessage("server error");
					LogUtils.d(logTag, "http-onError-2:" + ex.toString());
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
				LogUtils.v(logTag, "http request onCancelled...");
			}

			@Override
			public void onFinished() {
				LogUtils.v(logTag, "http request onFinished...");
			}
		});
	}
	public static String shareImage;
	/**
	 * getBoolean runs first, so if "img" is missing, secondTurn is already updated while
	 * shareImage keeps its old value, and the JSONException reaches the caller's catch.
	 */
	private static void parseSecondTurn(JSONObject jobj) throws JSONException {
		secondTurn = jobj.getBoolean("second");
		shareImage = jobj.getString("img");

	}


	public static void fetchBlacklist(Context context) {
		String url = Constant.SHARE_API_URL + "/blacklist";
		url = url + "?p=" + Constant.PACKFLAG + "&vc="
				+ AppUtils.getVersionCode(context) + "&vn="
				+ AppUtils.getVersionName(context);
		RequestParams requestParams = new RequestParams(url);

		x.http().request(HttpMethod.GET, requestParams,
				new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {

						if (!StringUtils.isEmpty(result)) {
							JSONArray array = null;
							try {
								// The body must be a JSON array; if it does not parse,
								// parseBlacklist is never reached and the old blacklist stays.
								array = new JSONArray(result);
								parseBlacklist(array);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

						// Failures only log, leaving the previous blacklist in place.
						LogUtils.v(logTag, "http request onError...");
						final ErrorRecord errorRecord = new ErrorRecord();

						if (ex instanceof HttpException) { // 网络错误
							HttpException httpEx = (HttpException) ex;
							int responseCode = httpEx.getCode();
							String responseMsg = httpEx.getMessage();
							LogUtils.d(logTag, "http-onError-1:"
									+ httpEx.toString());
							errorRecord.setCode("" + responseCode);
							errorRecord.setMessage(responseMsg);
						} else {
							errorRecord.setCode("-1");
							errorRecord.setMessage("server error");
							LogUtils.d(logTag,
									"http-onError-2:" + ex.toString());
						}
					}

					@Override
					public void onCancelled(CancelledException cex) {
						LogUtils.v(logTag, "http request onCancelled...");
					}

					@Override
					public void onFinished() {
						LogUtils.v(logTag, "http request onFinished...");
					}
				});
	}

	/**
	 * Sends one ShareInfo3 GET for a single flag. The flag is sent as share_flag and reused in the
	 * callback to choose which list the reply fills.
	 */
	public static void requestShareInfo(final Context context,String userAgent,
			final int shareFlag) {
		String url = Constant.SHARE_API_URL + "/ShareInfo3";
		String deviceBrand = "";
		String ua = "";
		String networkState = "";
		// User agent, brand and network state are URL-encoded. If encoding throws, the values not
		// yet assigned stay empty and are sent empty.
		try {
			ua = URLEncoder.encode(userAgent, "UTF-8");
			deviceBrand = URLEncoder.encode(SystemUtills.getDeviceBrand(),
					"UTF-8");
			networkState = URLEncoder.encode(
					NetUtils.getNetworkState(context), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Version code and name only have their spaces removed and are not URL-encoded. open_id
		// comes from the wx_open_id preferences, with "0" when absent, and the time parameter
		// makes each URL distinct.
		url = url
				+ "?p="
				+ Constant.PACKFLAG
				+ "&vc="
				+ AppUtils.getVersionCode(context).replace(" ", "")
				+ "&vn="
				+ AppUtils.getVersionName(context).replace(" ", "")
				+ "&app_system=android&phone_brand="
						+ deviceBrand
				+ "&connection_type="
						+ networkState
				+ "&open_id="
				+ context.getSharedPreferences("wx_open_id",
						Context.MODE_PRIVATE).getString("WX_OPEN_ID",
						"0") + "&ua=" + ua	+ "&time="
						+ System.currentTimeMillis() + "&share_flag=" + shareFlag;
		RequestParams requestParams = new RequestParams(url);
		x.http().request(HttpMethod.GET, requestParams,
				new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						if (!StringUtils.isEmpty(result)) {
							// The body is AES-decrypted with UEncrypt before parsing, so it must
							// be the encrypted form of a JSON array.
							String dResult = UEncrypt.getInstance()
									.build(context).decryptAES(result);
							JSONArray array = null;
							try {
								array = new JSONArray(dResult);
								dispatchShares(array,
										shareFlag);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

						// Failures only log. Because dispatchShares never runs, the 905 and 907
						// timestamps are not updated, and the next refreshShares requests again
						// immediately.
						LogUtils.v(logTag, "http request onError...");
						final ErrorRecord errorRecord = new ErrorRecord();

						if (ex instanceof HttpException) { // 网络错误
							HttpException httpEx = (HttpException) ex;
							int responseCode = httpEx.getCode();
							String responseMsg = httpEx.getMessage();
							LogUtils.d(logTag, "http-onError-1:"
									+ httpEx.toString());
							errorRecord.setCode("" + responseCode);
							errorRecord.setMessage(responseMsg);
						} else {
							errorRecord.setCode("-1");
							errorRecord.setMessage("server error");
							LogUtils.d(logTag,
									"http-onError-2:" + ex.toString());
						}
					}

					@Override
					public void onCancelled(CancelledException cex) {
						LogUtils.v(logTag, "http request onCancelled...");
					}

					@Override
					public void onFinished() {
						LogUtils.v(logTag, "http request onFinished...");
					}
				});
	}

	private static void dispatchShares(JSONArray array, int shareFlag)
			throws JSONException {

		switch (shareFlag) {
		// For 905 and 907 the timestamp is set even when the array is empty, but the list is
		// cleared and rebuilt only when it has entries. An empty reply therefore keeps the old
		// rows and still blocks another request for ten minutes.
		case 905:
			Constant.QUANREQUESTTIME = System.currentTimeMillis();
			if (array.length() > 0) {
				quanList.clear();
				parseQuanShares(array);
			}
			break;

		case 907:
			Constant.HAOYOUREQUESTTIME = System.currentTimeMillis();
			if (array.length() > 0) {
				friendList.clear();
				parseFriendShares(array);
			}
			break;

		// 906 sets no timestamp and always clears both lists, so an empty reply leaves groupList
		// and otherList empty. Any other flag changes nothing.
		case 906:
			groupList.clear();
			otherList.clear();
			parseGroupShares(array);
			break;
		}
	}

	/**
	 * Walks the array from last to first, so quanList and the ShareApps arrays hold entries in
	 * reverse response order: entries A, B, C become C, B, A.
	 */
	private static void parseQuanShares(JSONArray array) throws JSONException {

		List<String> appIds = new ArrayList<String>();
		List<String> appVersions = new ArrayList<String>();
		int allPickTime;
		for (int i = array.length() - 1; i > -1; i--) {
			JSONObject appObject = array.getJSONObject(i);
			appIds.add(appObject.getString("p"));
			appVersions.add(appObject.getString("s"));

			allPickTime = Integer.valueOf(appObject.getString("r"));

			// Only an n_d of "3001" adds d_url and _info, making a 7-element row. Other rows have
			// 5 elements, so readers must check the length before reading index 5.
			if (appObject.getString("n_d").equals("3001")) {
				quanList.add(new String[] { appObject.getString("p"),
						appObject.getString("s"), appObject.getString("r"),
						appObject.getString("n"), appObject.getString("n_d"),
						appObject.getString("d_url"),
						appObject.getString("_info") });
			} else {
				quanList.add(new String[] { appObject.getString("p"),
						appObject.getString("s"), appObject.getString("r"),
						appObject.getString("n"), appObject.getString("n_d") });
			}
		}
		// The id and version arrays are filled in the same loop, so index i refers to the same
		// entry in both; pickInstalledApp relies on this.
		ShareApps.quanAppIds = appIds.toArray(new String[appIds.size()]);
		ShareApps.quanAppVersions = appVersions.toArray(new String[appVersions.size()]);
	}

	/**
	 * Works like parseQuanShares, also in reverse order, but fills friendList and the ShareApps
	 * friend arrays and does not parse r as an integer.
	 */
	private static void parseFriendShares(JSONArray array) throws JSONException {

		List<String> appIds = new ArrayList<String>();
		List<String> appVersions = new ArrayList<String>();

		for (int i = array.length() - 1; i > -1; i--) {
			JSONObject appObject = array.getJSONObject(i);
			appIds.add(appObject.getString("p"));
			appVersions.add(appObject.getString("s"));
			if (appObject.getString("n_d").equals("3001")) {
				friendList.add(new String[] { appObject.getString("p"),
						appObject.getString("s"), appObject.getString("r"),
						appObject.getString("n"), appObject.getString("n_d"),
						appObject.getString("d_url"),
						appObject.getString("_info") });
			} else {
				friendList.add(new String[] { appObject.getString("p"),
						appObject.getString("s"), appObject.getString("r"),
						appObject.getString("n"), appObject.getString("n_d") });
			}
		}
		ShareApps.friendAppIds = appIds.toArray(new String[appIds.size()]);
		ShareApps.friendAppVersions = appVersions.toArray(new String[appVersions.size()]);
	}

	/**
	 * Iterates in response order. Rows whose t is neither "1" nor "2" are dropped, and a row with
	 * no t throws JSONException.
	 */
	private static void parseGroupShares(JSONArray array) throws JSONException {

		for (int i = 0; i < array.length(); i++) {
			JSONObject appObject = array.getJSONObject(i);

			if (appObject.getString("t").equals("1")) {
				if (appObject.getString("n_d").equals("3001")) {
					groupList.add(new String[] { appObject.getString("p"),
							appObject.getString("s"), appObject.getString("r"),
							appObject.getString("n"), appObject.getString("n_d"),
							appObject.getString("d_url"),
							appObject.getString("_info") });
				} else {
					groupList.add(new String[] { appObject.getString("p"),
							appObject.getString("s"), appObject.getString("r"),
							appObject.getString("n"), appObject.getString("n_d") });
				}
			} else if (appObject.getString("t").equals("2")) {
				if (appObject.getString("n_d").equals("3001")) {
					otherList.add(new String[] { appObject.getString("p"),
							appObject.getString("s"), appObject.getString("r"),
							appObject.getString("n"), appObject.getString("n_d"),
							appObject.getString("d_url"),
							appObject.getString("_info") });
				} else {
					otherList.add(new String[] { appObject.getString("p"),
							appObject.getString("s"), appObject.getString("r"),
							appObject.getString("n"), appObject.getString("n_d") });
				}
			}
		}
	}

	/**
	 * Clears first, so a failure partway leaves only the entries read before it.
	 */
	private static void parseBlacklist(JSONArray array) throws JSONException {
		blacklist.clear();
		for (int i = 0; i < array.length(); i++) {
			blacklist.add(array.getString(i));
		}
	}

	/**
	 * 根据设置的先后顺序取出目前已安装在移动设备上占高优选项的那个sharepackagename及对应的版本号
	 * 
	 * @param context
	 * @param shareIndex
	 *            分享序号
	 * @return 包名及版本号，都未安装时为null
	 */
	static String[] pickInstalledApp(Context context, int shareIndex) {
		// Index 0 checks the friend packages and any other value checks the quan (timeline) ones.
		// The first installed package in array order wins. Versions are read at the same index, so
		// each versions array must be at least as long as its packages array.
		if (shareIndex == 0) {
			for (int i = 0; i < ShareApps.friendAppIds.length; i++) {
				if (ShareApps.isInstalled(ShareApps.friendAppIds[i],
						context)) {
					return new String[] { ShareApps.friendAppIds[i],
							ShareApps.friendAppVersions[i] };
				}
			}
		} else {
			for (int i = 0; i < ShareApps.quanAppIds.length; i++) {
				if (ShareApps.isInstalled(ShareApps.quanAppIds[i],
						context)) {
					return new String[] { ShareApps.quanAppIds[i],
							ShareApps.quanAppVersions[i] };
				}
			}
		}
		return null;
	}

	/**
	 * 按分享类型刷新分享源，距上次请求不足十分钟时不再请求
	 * 
	 * @param context
	 * @param shareIndex
	 *            分享类型
	 * @param userAgent
	 *            作为ua参数上传
	 */
	public static void refreshShares(Context context,int shareIndex,String userAgent) {
		// The throttle window is 600000 ms, ten minutes: with a last stamp at 1000, a call at
		// 600999 is skipped and one at 601000 requests. 905 also requests 906 under the same
		// check, because 906 has no timestamp of its own.
		switch (shareIndex) {
		case 905:
			if (System.currentTimeMillis()- Constant.QUANREQUESTTIME >= 600000L) {
				requestShareInfo(context,userAgent,905);
				requestShareInfo(context,userAgent,906);
			}
			break;
		case 907:
			if (System.currentTimeMillis()- Constant.HAOYOUREQUESTTIME >= 600000L) {
				requestShareInfo(context,userAgent,907);
			}
			break;
		// Any other index requests all three flags without checking timestamps.
		default:
			requestShareInfo(context,userAgent,905);
			requestShareInfo(context,userAgent,907);
			requestShareInfo(context,userAgent,906);
			break;
		}
	}

	/*
	 * 所选分享源中从末尾起至多三项的名称，逗号分隔
	 */
	static String getShareNames(int mSelectedShare) {
		// Index 0 reads friendList and 1 reads quanList. Any other value leaves the copy empty, so
		// an empty string is returned.
		List<String[]> selectedShareSource = new ArrayList<String[]>();
		switch (mSelectedShare) {
		case 0:
			selectedShareSource.clear();
			selectedShareSource.addAll(friendList);
			break;
		case 1:
			selectedShareSource.clear();
			selectedShareSource.addAll(quanList);
			break;
		}
		StringBuilder shareNames = new StringBuilder();
		// With more than three rows, only the last three are named, from the highest index down.
		// For five rows, i runs 4, 3, 2 and commas follow 4 and 3, giving "n4,n3,n2".
		if (selectedShareSource.size() > 3) {
			for (int i = selectedShareSource.size() - 1; i > selectedShareSource
					.size() - 4; i--) {
				shareNames.append(selectedShareSource.get(i)[3]);
				if (i > selectedShareSource.size() - 3)
					shareNames.append(",");
			}
		} else {
			// With three or fewer rows, all are named from last to first, with a comma after every
			// one except index 0.
			for (int i = selectedShareSource.size() - 1; i >= 0; i--) {
				shareNames.append(selectedShareSource.get(i)[3]);
				if (i != 0)
					shareNames.append(",");
			}
		}
		return shareNames.toString();
	}

}
