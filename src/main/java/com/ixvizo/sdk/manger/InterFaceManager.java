/*
 * Wraps a remote HTTP API for the app's account, project, device, room, IFTTT rule, share,
 * manager, firmware and app-version data. Most public methods fill a URL template with the user
 * id, token and current opcode read from SPUtils. They send it through doGet, doPost or doDownload
 * on one OkHttp client, and on success update local state (DataBaseUtil, manager singletons,
 * VersionManager, SPUtils) before notifying the caller's IHttpCallBack. doGet and doPost turn the
 * JSON envelope's StatusCode into onSuccess or numbered onFail calls. Devices, rooms, ifttts and
 * device-ifttt maps sync in two steps: downloadAllX(…, false) caches the raw response in
 * interfaceObjMap, and dealDownloadAllX later replaces the local table from that cache and records
 * the server version. The four upload methods build their payload on the application's operation
 * thread pool, and responses are handled on OkHttp's background threads.
 */
package com.ixvizo.sdk.manger;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.Manager;
import com.ixvizo.sdk.model.Project;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.model.SKUTrigger;
import com.ixvizo.sdk.model.SceneModule;
import com.ixvizo.sdk.model.Share;
import com.ixvizo.sdk.model.UpdateInfo;
import com.ixvizo.sdk.model.User;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.EncryptDecryptUtil;
import com.ixvizo.sdk.util.FileUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.vo.DeviceIftttDownloadVO;
import com.ixvizo.sdk.vo.DeviceIftttVO;
import com.ixvizo.sdk.vo.DeviceVO;
import com.ixvizo.sdk.vo.IftttDownloadVO;
import com.ixvizo.sdk.vo.IftttVO;
import com.ixvizo.sdk.vo.ManagerVO;
import com.ixvizo.sdk.vo.ProjectInfoVO;
import com.ixvizo.sdk.vo.RoomDownloadVO;
import com.ixvizo.sdk.vo.RoomVO;
import com.ixvizo.sdk.vo.SKUTriggerVO;
import com.ixvizo.sdk.vo.ShareDeviceVO;
import com.ixvizo.sdk.vo.ShareVo;
import com.ixvizo.sdk.vo.UpdateDeviceVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one OkHttp client and its own response cache, so a dealDownloadAllX call only
 * finds a response that this same instance downloaded. The url field is shared by all request
 * methods, and each one overwrites it just before sending.
 */
public class InterFaceManager
{
    /**
     * Read once at class load from a JVM system property, falling back to a fixed host. Every
     * endpoint constant in this class except the scene-module one is built on this base.
     */
    private static final String baseUrl = System.getProperty("ixvizo.baseUrl", "https://iotctrl.example");

    /**
     * Read the same way as baseUrl; only urlDownloadSceneModule is built on it.
     */
    private static final String baseUrlForNoMain = System.getProperty("ixvizo.baseUrlForNoMain", "https://iotservices.example");

    /**
     * Shared by doGet, doPost and doDownload, so connection pooling and the timeouts set in the
     * constructor apply to every request this instance makes.
     */
    private OkHttpClient okClient;

    /**
     * Holds the last successful response of each two-step download, keyed by the unformatted URL
     * template constant (for example urlDownLoadDevices) rather than the formatted URL. That gives
     * one slot per data kind, and each new download overwrites the older one. The map is written
     * from OkHttp callback threads and read by the dealDownloadAllX methods.
     */
    private Map<String, InterfaceObj> interfaceObjMap = new HashMap<>();

    public InterFaceManager()
    {
        // Connect, read and write each time out after 15000 ms; a timeout reaches doGet or doPost
        // as onFailure, which the caller sees as onFail(11, null).
        okClient = new OkHttpClient.Builder().connectTimeout(15000, TimeUnit.MILLISECONDS).readTimeout(15000, TimeUnit.MILLISECONDS).writeTimeout(15000, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Working slot for the formatted request URL: each method assigns it and then passes it on, so
     * its value after a call is whatever the most recent method built.
     */
    private String url;

    /**
     * Requests an email verification code. The sign field is the MD5 of the email followed by a
     * fixed suffix constant, and the caller's callback gets the raw status handling of doPost.
     * String.valueOf turns a null email into the text "null" rather than failing.
     */
    public void sendVarientCode(String email, IHttpCallBack callBack)
    {
        RequestBody formbody = new FormBody.Builder().add("email", String.valueOf(email)).add("sign", EncryptDecryptUtil.md5(email + "YOUR_SIGN_SALT")).build();

        doPost(urlSendEmailCode, formbody, callBack);
    }

    public void sendEmailLogin(String email, String code, IHttpCallBack callBack)
    {
        // The sign here is the MD5 of email, code and the same fixed suffix, concatenated in that
        // order; changing the order or the suffix changes the sign.
        RequestBody formbody = new FormBody.Builder().add("userid", String.valueOf(email)).add("verifycode", code).add("sign", EncryptDecryptUtil.md5(email + code + "YOUR_SIGN_SALT")).build();

        doPost(urlRegisterLogin, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    // Result holds the user object as JSON, which Gson maps onto User.
                    String resultJson = obj.getString("Result");

                    User user = new Gson().fromJson(resultJson, User.class);

                    LogUtils.d("Jas", "用户id：" + user.getIxvizoId());

                    // The server's user JSON is not relied on for the email; the address the user
                    // typed is stored instead.
                    user.setEmail(email);

                    // The user record is persisted before the caller is told about success, so
                    // code in onSuccess can already read the stored user.
                    user.CREATE_OR_UPDATE_USER();

                    callBack.onSuccess(obj, msg);
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                // Failures pass through unchanged, including the status codes that allWrongSet
                // forwards.
                callBack.onFail(code, msg);
            }
        });
    }


    /**
     * Verification-code endpoint used by sendVarientCode; the email travels in the POST body, not
     * the query.
     */
    private static final String urlSendEmailCode = baseUrl + "/api/UserAccount/SendEmailCode";

    /**
     * The %s receives the client's basic-data version from VersionManager.
     */
    private static final String urlDownLoadTrigger = baseUrl + "/api/IFttt/GetIFtttTriggerList?version=%s";

    /**
     * Handles the status codes that doPost and doGet list explicitly. The caller is always
     * notified first with the server status as the failure code, and only then is status 104 acted
     * on.
     */
    private void allWrongSet(JSONObject obj, int status, Call call, Response response, IHttpCallBack callBack)
    {
        String msg = null;
        // Only statuses 303 and 313 carry a readable text in Result; for every other listed status
        // the message passed on is null. For example, {"StatusCode":303,"Result":"x"} gives
        // onFail(303, "x"), while status 131 gives onFail(131, null).
        if(status == 303||status==313)
        {
            try
            {
                msg = obj.getString("Result");
            } catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        callBack.onFail(status, msg);

        // Status 104 also logs the user out, one second after the failure callback. The sleep runs
        // on the OkHttp callback thread and holds it for that second.
        if(status == 104)
        {
            try
            {
                Thread.sleep(1000);
            } catch(InterruptedException e)
            {
                e.printStackTrace();
            }

            BusinessManager.getInstance().logOut();
        }
    }

    private void allFailSet(Call call, IOException e)
    {

    }

    /**
     * Alternative trigger endpoint that downloadTrigger uses when PhoneUtil reports a non-release
     * environment.
     */
    private static final String testUrlDownLoadTrigger = baseUrl + "/api/IFttt/GetIFtttTriggerList1?version=%s";

    /**
     * Sends a form-encoded POST asynchronously and reduces the reply to one of three outcomes.
     * onSuccess gets the whole envelope for status 0 or 200. onFail gets the server status for the
     * listed codes, 12 for any other status, and 11 for network or JSON failure. callBack may be
     * null here; the wrappers in this class that pass their own anonymous callbacks never do.
     */
    private void doPost(String url, RequestBody formbody, IHttpCallBack callBack)
    {
        // The lang header carries BLEApplication.language so the server can localize Message; it
        // is read at send time, so a language change affects the next request.
        Request request = new Request.Builder().url(url).addHeader("lang", BLEApplication.language).post(formbody).build();

        LogUtils.d("Jas", "doPost请求路径：" + url);

        Call call = okClient.newCall(request);
        // enqueue returns at once; both callbacks below run later on an OkHttp worker thread,
        // never on the calling thread.
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                allFailSet(call, e);
                LogUtils.d("Jas", "接口错误：" + e.getMessage());
                // Connection errors and timeouts are all reported as code 11 with no message; the
                // IOException text only reaches the log.
                if(callBack != null)
                    callBack.onFail(11, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // string() reads the whole body into memory and closes it, which suits the small
                // JSON envelopes this class expects.
                String data = response.body().string();

                LogUtils.d("Jas", "接口响应：" + data);

                try
                {
                    JSONObject obj = new JSONObject(data);
                    // Both StatusCode and Message must be present; if either key is absent, getInt
                    // or getString throws JSONException and the caller receives 11.
                    int status = obj.getInt("StatusCode");
                    String msg = obj.getString("Message");

                    // Both 0 and 200 count as success; obj is the whole envelope, so callers read
                    // their payload from its Result key.
                    if(status == 0 || status == 200)
                    {
                        if(callBack != null)
                            callBack.onSuccess(obj, msg);
                    } else
                    {
                        // Only statuses in this list keep their own number as the failure code.
                        // For example, 127 reaches the caller as onFail(127, null), but an
                        // unlisted 500 becomes onFail(12, Message). doGet repeats the same list,
                        // so a new code must be added in both places.
                        if(status == 104 || status == 201 || status == 131 || status == 119 || status == 301 || status == 137 || status == 310 || status == 102 || status == 127 || status == 140 || status == 304 || status == 305 || status == 302 || status == 303||status==313||status==312||status==128||status==138||status==306)
                        {
                            allWrongSet(obj, status, call, response, callBack);
                        } else
                        {
                            if(callBack != null)
                                callBack.onFail(12, msg);
                        }
                    }
                } catch(JSONException e)
                {
                    // A body that is not a JSON object, such as an HTML error page, ends up here
                    // and is reported as 11.
                    e.printStackTrace();

                    if(callBack != null)
                        callBack.onFail(11, null);
                }
            }
        });
    }

    /**
     * Same envelope handling as doPost, but sends a GET with no body; the list of status codes
     * routed to allWrongSet must stay in step with doPost.
     */
    private void doGet(String url, IHttpCallBack callBack)
    {
        Request request = new Request.Builder().url(url).addHeader("lang", BLEApplication.language).build();

        LogUtils.d("Jas", "doGet请求路径：" + url);

        Call call = okClient.newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                allFailSet(call, e);
                LogUtils.d("Jas", "接口错误：" + e.getMessage());
                if(callBack != null)
                    callBack.onFail(11, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String data = response.body().string();

                LogUtils.d("Jas", "接口响应：" + data);

                try
                {
                    JSONObject obj = new JSONObject(data);
                    int status = obj.getInt("StatusCode");
                    String msg = obj.getString("Message");

                    if(status == 0 || status == 200)
                    {
                        if(callBack != null)
                            callBack.onSuccess(obj, msg);
                    } else
                    {
                        if(status == 104 || status == 201 || status == 131 || status == 119 || status == 301 || status == 137 || status == 310 || status == 102 || status == 127 || status == 140 || status == 304 || status == 305 || status == 302 || status == 303||status==313||status==312||status==128||status==138||status==306)
                        {
                            allWrongSet(obj, status, call, response, callBack);
                        } else
                        {
                            if(callBack != null)
                                callBack.onFail(12, msg);
                        }
                    }
                } catch(JSONException e)
                {
                    e.printStackTrace();

                    if(callBack != null)
                        callBack.onFail(11, null);
                }
            }
        });
    }

    /**
     * Streams a binary body straight to a file, with no JSON envelope and no lang header. Any HTTP
     * response, whatever its status code, is written to disk.
     */
    private void doDownload(String url, String skuPath, IHttpCallBack callBack)
    {
        Request request = new Request.Builder().url(url).build();

        LogUtils.d("Jas", "doDownload请求路径：" + url);

        LogUtils.d("Jas", "doDownload存储路径: " + skuPath);

        Call call = okClient.newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                allFailSet(call, e);
                LogUtils.d("Jas", "接口错误：" + e.getMessage());
                if(callBack != null)
                    callBack.onFail(11, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                LogUtils.d("Jas", "接口响应");
                InputStream is = null;
                // The body is copied in 2048-byte chunks, so progress updates and broadcasts
                // happen once per chunk read.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try
                {
                    is = response.body().byteStream();
                    // contentLength is the byte count the server declared; it is the divisor of
                    // the progress percentage below.
                    long total = response.body().contentLength();

                    // The shared OTA folder is ensured before the per-SKU folder inside it, so
                    // that nested paths under OTAPath can be created.
                    FileUtil.isCreateFile(new File(OTAMaganer.OTAPath));

                    //存储下载文件的目录
                    FileUtil.isCreateFile(new File(skuPath));
                    // The file name is always bridge.bin, so a second download into the same
                    // skuPath replaces the first one.
                    File file = new File(skuPath, "bridge.bin");
                    fos = new FileOutputStream(file);
                    long sum = 0;

                    while((len = is.read(buf)) != -1)
                    {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage of bytes written so far. For example, after two chunks (sum
                        // 4096) of a 16384-byte file, 4096 * 1.0f / 16384 * 100 gives 25.0, stored
                        // as 25; float division keeps values below 1 percent from collapsing
                        // early.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        LogUtils.d("Jas", "progress=" + progress);

                        // Each chunk sends a DOWNLOAD intent with an int progress extra through
                        // BroadCastManager, so listeners can update a progress display while the
                        // callback is still pending.
                        Intent intent = new Intent("DOWNLOAD");
                        intent.putExtra("progress", progress);
                        BroadCastManager.getInstance().sendBroadCast(intent);
                    }

                    fos.flush();
                    LogUtils.d("Jas", "文件下载成功");

                    // Success carries a null JSONObject, because there is no envelope; callers
                    // must not read obj here.
                    if(callBack != null)
                        callBack.onSuccess(null, "文件下载成功");
                } catch(Exception e)
                {
                    LogUtils.d("Jas", "文件下载失败" + e);
                    if(callBack != null)
                        callBack.onFail(914, "文件下载失败");
                } finally
                {
                    // The two streams are closed separately, so a failure closing one still lets
                    // the other close; close errors are ignored.
                    if(is != null)
                    {
                        try
                        {
                            is.close();
                        } catch(IOException e)
                        {
                        }
                    }

                    if(fos != null)
                    {
                        try
                        {
                            fos.close();
                        } catch(IOException e)
                        {
                        }
                    }
                }
            }
        });
    }


    /**
     * From here on, most templates take the user id and token from the SPUtils keys oppid and
     * token as their first two %s values; some also take the current opcode and a data version.
     */
    private static final String urlSendQRCodeToEmail = baseUrl + "/api/BsDevice/SendShareCodeEmail?userid=%s&token=%s";

    /**
     * Used by checkToken, which sends only the query credentials and an empty POST body.
     */
    private static final String urlCheckToken = baseUrl + "/api/UserAccount/CheckToken?userid=%s&token=%s";

    /**
     * Filled with the product class and SKU as decimal numbers by getAllSkusVersions.
     */
    private static final String urlDownLoadSkuFireWare = baseUrl + "/api/BsDevice/GetFirmWare?proclass=%s&prosku=%s";

    /**
     * Login and registration share this endpoint; sendEmailLogin posts the email as userid
     * together with the verification code.
     */
    private static final String urlRegisterLogin = baseUrl + "/api/BsDevice/UserRegister";

    private static final String urlRegisterOpCode = baseUrl + "/api/BsDevice/RegisterOpCode?userid=%s&token=%s&opname=%s";

    private static final String urlGetOpCode = baseUrl + "/api/BsDevice/GetOpCodeList?userid=%s&token=%s";

    /**
     * The four placeholders are user id, token, current opcode and the server-side device data
     * version.
     */
    private static final String urlDownLoadDevices = baseUrl + "/api/bsdevice/GetDeviceList?userid=%s&token=%s&opcode=%s&version=%s";

    private static final String urlUpdateDevice = baseUrl + "/api/bsdevice/add?userid=%s&token=%s";

    private static final String urlDownLoadIfttts = baseUrl + "/api/ifttt/getifttt?userid=%s&token=%s&opcode=%s&version=%s";

    private static final String urlUpdateIfttts = baseUrl + "/api/ifttt/saveifttt?userid=%s&token=%s";

    private static final String urlDownLoadRooms = baseUrl + "/api/bsdevice/GetRoom?userid=%s&token=%s&opcode=%s&version=%s";

    private static final String urlUpdateRooms = baseUrl + "/api/bsdevice/saveroom?userid=%s&token=%s";

    private static final String urlDownLoadDeviceIfttts = baseUrl + "/api/ifttt/getiftttdevicemap?userid=%s&token=%s&opcode=%s&version=%s";

    private static final String urlUpdateDeviceIfttts = baseUrl + "/api/ifttt/saveiftttdevicemap?userid=%s&token=%s";

    private static final String urlShareDevices = baseUrl + "/api/bsdevice/share?userid=%s&token=%s";

    private static final String urlGetShares = baseUrl + "/api/bsdevice/findshare?userid=%s&token=%s";

    private static final String urlDeleteShares = baseUrl + "/api/bsdevice/deleteshare?userid=%s&token=%s";

    private static final String urlModifyManagerName = baseUrl + "/api/BsDevice/UpdateManager?userid=%s&token=%s";

    private static final String urlDownloadManagers = baseUrl + "/api/BsDevice/GetManagerList?userid=%s&token=%s";

    private static final String urlCreateManager = baseUrl + "/api/BsDevice/AddManager?userid=%s&token=%s";

    private static final String urlDeleteManager = baseUrl + "/api/BsDevice/DeleteManager?userid=%s&token=%s";

    private static final String urlTransferManager = baseUrl + "/api/BsDevice/TransferManager?userid=%s&token=%s";

    private static final String urlDeleteProject = baseUrl + "/api/BsDevice/DeleteOpCode?userid=%s&token=%s";

    private static final String urlModifyProjectName = baseUrl + "/api/BsDevice/UpdateOpCode?userid=%s&token=%s";

    private static final String urlAccountDel = baseUrl + "/api/BsDevice/UserCancel?userid=%s&token=%s";

    private static final String urlModifyInstallerEmail = baseUrl + "/api/BsDevice/TransferProject?userid=%s&token=%s";

    /**
     * Unlike the other data endpoints, this one carries no user id or token; downloadUserDevice
     * authenticates it with a signed share code instead.
     */
    private static final String urlShareDown = baseUrl + "/api/bsdevice/sharedown";

    /**
     * Used by checkAppCanUpdate; the app version string is placed in the query as given.
     */
    private static final String urlCheckAppCanUpdate = baseUrl + "/api/bsdevice/IsNeedOTA?version=%s";

    /**
     * Used by checkAppMustUpdate, whose Result is a single boolean.
     */
    private static final String urlCheckAppMustUpdate = baseUrl + "/api/bsdevice/checkappversion?version=%s";

    private static final String urlSendProjectInfoToEmail = baseUrl + "/api/BsDevice/SendProjectInfoToEmail?userid=%s&token=%s";

    /**
     * The only template whose opcode goes into the query string instead of a form body.
     */
    private static final String urlGetProjectInfo = baseUrl + "/api/BsDevice/GetProjectInfo?userid=%s&token=%s&opcode=%s";

    private static final String urlDownloadSceneModule = baseUrlForNoMain + "/api/NoMainLight/GetTempletList";


    /**
     * Registers a new project under the current user. The server assigns its opcode, which is
     * written into the project object before it is saved locally.
     */
    public void registerProject(Project project, IHttpCallBack callBack)
    {
        // The project name goes into the query string through String.format, with nothing else
        // added.
        url = String.format(urlRegisterOpCode, SPUtils.get("oppid", ""), SPUtils.get("token", ""), project.getOpName());

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    //获取到系统分配的opcode
                    String opCode = obj.getString("Result");

                    LogUtils.d("Jas", "系统分配的OPCODE：" + opCode);

                    project.setOpCode(opCode);

                    // The project is saved only after it has its opcode, so the stored copy always
                    // carries the server-assigned code.
                    project.createOrUpdate();

                    callBack.onSuccess(obj, msg);
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Fetches every project (opcode) of the user and replaces ProjectManager's list with the
     * result.
     */
    public void getAllOpCode(IHttpCallBack callBack)
    {
        url = String.format(urlGetOpCode, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    JSONArray resultArray = obj.getJSONArray("Result");

                    List<Project> projectList = new ArrayList<>();

                    // An empty Result array still reaches updateProjectList as an empty list,
                    // which replaces whatever the manager held before.
                    if(resultArray != null && resultArray.length() > 0)
                    {
                        for(int i = 0; i < resultArray.length(); i++)
                        {
                            JSONObject resultObj = resultArray.getJSONObject(i);

                            String resultJson = resultObj.toString();

                            // Each array element is re-serialized and mapped by Gson, so Project
                            // field names must match the server's keys.
                            Project project = new Gson().fromJson(resultJson, Project.class);

                            projectList.add(project);
                        }
                    }

                    ProjectManager.getInstance().updateProjectList(projectList);

                    callBack.onSuccess(obj, msg);
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Uploads every stored device. The work runs on the operation thread pool because it reads and
     * writes the database before sending.
     */
    public void uploadAllDevice(IHttpCallBack callBack)
    {
        BLEApplication.getOPThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<BaseControlDevice> bleList = DataBaseUtil.getBleList();

                List<BaseControlDevice> cloneBleList = new ArrayList<>();

                if(bleList != null)
                {
                    for(int i = 0; i < bleList.size(); i++)
                    {
                        // A device with a null or empty name gets its default name first, is put
                        // back into DeviceManager's list and saved, so the name uploaded matches
                        // local state.
                        if(bleList.get(i).getDeviceName() == null || bleList.get(i).getDeviceName().length() == 0)
                        {
                            LogUtils.d("Jas", "找到没有名字的设备：" + bleList.get(i).getMac());

                            bleList.get(i).setDeviceDefaultName();

                            DeviceManager.getInstance().addBleDeviceToList(bleList.get(i));
                            DataBaseUtil.saveBleDevice(bleList.get(i), false, null);
                        }
                        try
                        {
                            // Each device is cloned before serialization; a device whose clone
                            // throws CloneNotSupportedException is left out of the upload.
                            cloneBleList.add((BaseControlDevice) bleList.get(i).clone());
                        } catch(CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                LogUtils.d("Jas", "上传设备数: " + cloneBleList.size());

                List<UpdateDeviceVO> deviceVOs = new ArrayList<>();

                for(int i = 0; i < cloneBleList.size(); i++)
                {
                    UpdateDeviceVO deviceVO = new UpdateDeviceVO();

                    deviceVO.setMac(cloneBleList.get(i).getMac());
                    deviceVO.setDevicename(cloneBleList.get(i).getDeviceName());

                    // The room's device list is nulled before fastjson serializes the device, so
                    // the device JSON does not embed the room's device list.
                    if(cloneBleList.get(i).getRoom() != null)
                        cloneBleList.get(i).getRoom().setDevices(null);

                    // The whole device object, as fastjson renders it, becomes the jsondata
                    // string; downloads read it back with BaseControlDevice.class.
                    deviceVO.setJsondata(JSON.toJSONString(cloneBleList.get(i)));

                    LogUtils.d("Jas", "上传设备:  " + i + " " + deviceVO.getDevicename() + "  " + deviceVO.getJsondata());

                    deviceVOs.add(deviceVO);
                }

                RequestBody formbody;

                // With no devices, the server still receives a one-element array holding a blank
                // entry, with version -100 in place of the client version. For example, an empty
                // database posts data=[{}] and version=-100.
                if(deviceVOs.isEmpty())
                {
                    UpdateDeviceVO deviceVO = new UpdateDeviceVO();
                    deviceVOs.add(deviceVO);

                    LogUtils.d("Jas", "上传设备数据为空");
                    formbody = new FormBody.Builder().add("data", new Gson().toJson(deviceVOs)).add("version", -100 + "").add("opcode", (String) SPUtils.get("opcode", "")).build();
                } else
                {
                    // The normal upload reports the client-side device database version, which
                    // dealDownloadAllDevice sets after each download.
                    formbody = new FormBody.Builder().add("data", new Gson().toJson(deviceVOs)).add("version", VersionManager.getInstance().getClientDeviceDbVersion() + "").add("opcode", (String) SPUtils.get("opcode", "")).build();
                }

                LogUtils.d("Jas", "Device数据库版本：" + VersionManager.getInstance().getClientDeviceDbVersion());

                LogUtils.d("Jas", "Device服务器版本：" + VersionManager.getInstance().getServerDeviceDbVersion());

                // The URL is built on the pool thread just before doPost.
                url = String.format(urlUpdateDevice, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

                doPost(url, formbody, new IHttpCallBack()
                {
                    @Override
                    public void onSuccess(JSONObject obj, String msg)
                    {
                        LogUtils.d("Jas", "上传Device数据成功");

                        callBack.onSuccess(obj, msg);
                    }

                    @Override
                    public void onFail(int code, String msg)
                    {
                        LogUtils.d("Jas", "上传Device数据失败");

                        callBack.onFail(code, msg);
                    }
                });
            }
        });
    }

    /**
     * First step of the device sync. With checkDownload false, the successful response is cached
     * for dealDownloadAllDevice; with true, it is only handed to the caller, so a caller can
     * inspect it without changing what the later step will apply.
     */
    public void downloadAllDevice(IHttpCallBack callBack, boolean checkDownload)
    {
        // The query sends the server device version known locally. Rooms, ifttts and device-ifttt
        // maps send the same counter.
        url = String.format(urlDownLoadDevices, SPUtils.get("oppid", ""), SPUtils.get("token", ""), SPUtils.get("opcode", ""), VersionManager.getInstance().getServerDeviceDbVersion());

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                LogUtils.d("Jas", "下载设备数据成功: " + msg);

                if(!checkDownload)
                {
                    // The key is the template constant, not the formatted URL, so
                    // dealDownloadAllDevice can find the entry without knowing the user or
                    // version.
                    interfaceObjMap.put(urlDownLoadDevices, new InterfaceObj(obj, msg));

                    if(callBack != null)
                        callBack.onSuccess(obj, msg);
                } else
                {
                    if(callBack != null)
                        callBack.onSuccess(obj, msg);
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                LogUtils.d("Jas", "下载数据失败: " + msg);
                if(callBack != null)
                    callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Second step of the device sync: it replaces every stored device with the cached server list
     * and stores its version. It must follow a successful downloadAllDevice(…, false) on this same
     * instance; otherwise get returns null and getMsg throws NullPointerException. It runs on the
     * caller's thread.
     */
    public void dealDownloadAllDevice(IHttpCallBack callBack)
    {
        InterfaceObj interfaceObj = interfaceObjMap.get(urlDownLoadDevices);

        String msg = interfaceObj.getMsg();

        JSONObject obj = interfaceObj.getObj();

        // Stays 0 only when nothing is parsed, and the empty branch below never stores it, so an
        // empty server list leaves both device versions unchanged.
        int versionServer = 0;

        List<Integer> saveSuccessList = new ArrayList<>();

        try
        {
            JSONArray resultArray = obj.getJSONArray("Result");

            if(resultArray != null && resultArray.length() > 0)
            {
                List<BaseControlDevice> devices = new ArrayList<>();

                for(int i = 0; i < resultArray.length(); i++)
                {
                    JSONObject resultObj = resultArray.getJSONObject(i);

                    String resultJson = resultObj.toString();

                    // Each element is a wrapper whose jsondata string holds the device itself, so
                    // parsing takes two steps: wrapper first, then the device JSON.
                    DeviceVO deviceVo = JSON.parseObject(resultJson, DeviceVO.class);

                    // Every element overwrites the value, so the version of the last element is
                    // the one kept. For example, versions 7, 7, 8 end as 8.
                    versionServer = deviceVo.getVersion();

                    String deviceJson = deviceVo.getJsondata();

                    BaseControlDevice device = JSON.parseObject(deviceJson, BaseControlDevice.class);

                    devices.add(device);
                }

                // Deletion comes after the whole array has been parsed, so a malformed element
                // aborts the method while the stored devices are still intact.
                DataBaseUtil.deleteAllDevices(true);

                // Holding the DataBaseUtil class monitor keeps other blocks that lock the same
                // monitor out while the devices are saved.
                synchronized(DataBaseUtil.class)
                {
                    for(int i = 0; i < devices.size(); i++)
                    {
                        final int finalI = i;

                        DataBaseUtil.saveBleDevice(devices.get(i), false, null);
                        // Indices are added right after each save on this thread, so by the end of
                        // the loop the list holds one entry per device.
                        saveSuccessList.add(finalI);
                    }
                }

                long startTime = System.currentTimeMillis();

                // Because the list already has one entry per device, the first pass takes the
                // success branch. The 10-second branch only reports 901 if that count falls short.
                while(true)
                {
                    if(saveSuccessList.size() >= devices.size())
                    {
                        LogUtils.d("Jas", "device云端版本号：" + versionServer);

                        // Server and client device versions are both set to the downloaded value,
                        // so the next downloadAllDevice sends it and the next upload reports it.
                        VersionManager.getInstance().setServerDeviceDbVersion(versionServer);
                        VersionManager.getInstance().setClientDeviceDbVersion(versionServer);

                        if(callBack != null)
                            callBack.onSuccess(obj, msg);

                        break;
                    } else
                    {
                        if(System.currentTimeMillis() - startTime > 10000)
                        {
                            if(callBack != null)
                                callBack.onFail(901, null);

                            break;
                        }
                    }
                }
            } else
            {
                // An empty Result clears every stored device and still reports success, with the
                // versions left as they were.
                DataBaseUtil.deleteAllDevices(true);

                if(callBack != null)
                    callBack.onSuccess(obj, msg);
            }
        } catch(JSONException e)
        {
            e.printStackTrace();

            if(callBack != null)
                callBack.onFail(11, null);
        }
    }

    /**
     * Creates a share from the given rooms and devices. Each piece is serialized to a JSON string,
     * the pieces are gathered into a ShareVo, and the server's share code is stored locally as a
     * new Share. shareRooms and shareDevices must be non-null; either may be empty.
     */
    public void share(String shareName, List<Room> shareRooms, List<BaseControlDevice> shareDevices, int shareType, IHttpCallBack callBack)
    {
        ShareVo shareVo = new ShareVo();

        List<RoomVO> roomVos = new ArrayList<>();

        // Only the room id, area name and gpNo are copied into a fresh Room, so other room fields,
        // such as its device list, are not shared.
        for(int i = 0; i < shareRooms.size(); i++)
        {
            RoomVO roomVO = new RoomVO();

            Room room = new Room();

            room.setRoomId(shareRooms.get(i).getRoomId());
            room.setAreaName(shareRooms.get(i).getAreaName());
            room.setGpNo(shareRooms.get(i).getGpNo());

            roomVO.setJsondata(JSON.toJSONString(room));

            roomVos.add(roomVO);
        }

        // roominfo is itself a JSON string holding an array of RoomVO, each of which holds a room
        // as a further JSON string.
        shareVo.setRoominfo(JSON.toJSONString(roomVos));

        // Every stored IFTTT rule is included, whichever rooms or devices are being shared.
        List<Ifttt> iftttList = DataBaseUtil.getIftttList();

        List<IftttVO> iftttVOs = new ArrayList<>();

        for(int i = 0; i < iftttList.size(); i++)
        {
            IftttVO iftttVO = new IftttVO();

            // The rule is sent as its stored getJsonIfttt text, not as a fastjson dump of the
            // whole object, as updateAllIfttts does.
            iftttVO.setJsondata(iftttList.get(i).getJsonIfttt());

            iftttVOs.add(iftttVO);
        }

        shareVo.setIftttinfo(JSON.toJSONString(iftttVOs));

        // All stored device-to-rule links are included, each serialized whole by fastjson.
        List<DeviceIfttt> baseControlDeviceIfttts = DataBaseUtil.getBaseControlDeviceIftttList();

        List<DeviceIftttVO> deviceIftttVOs = new ArrayList<>();

        for(int i = 0; i < baseControlDeviceIfttts.size(); i++)
        {
            DeviceIftttVO deviceIftttVO = new DeviceIftttVO();

            deviceIftttVO.setJsondata(JSON.toJSONString(baseControlDeviceIfttts.get(i)));

            deviceIftttVOs.add(deviceIftttVO);
        }

        shareVo.setIftttdevicemapinfo(JSON.toJSONString(deviceIftttVOs));

        List<ShareDeviceVO> deviceVOs = new ArrayList<>();

        for(int i = 0; i < shareDevices.size(); i++)
        {
            ShareDeviceVO deviceVO = new ShareDeviceVO();

            deviceVO.setMac(shareDevices.get(i).getMac());
            // Every shared device gets permission "1"; nothing else is sent per device.
            deviceVO.setPermission("1");

            deviceVOs.add(deviceVO);
        }

        shareVo.setDeviceinfo(JSON.toJSONString(deviceVOs));

        // Gson serializes the ShareVo whose fields are already JSON strings, so they appear as
        // escaped string values inside shareInfo rather than as nested arrays.
        String shareInfo = new Gson().toJson(shareVo);

        LogUtils.d("Jas", "shareInfo: " + shareInfo);

        // sharetype is sent as decimal text, and the share is tied to the current opcode from
        // SPUtils.
        RequestBody formbody = new FormBody.Builder().add("sharename", shareName).add("sharetype", shareType + "").add("shareinfo", shareInfo).add("opcode", (String) SPUtils.get("opcode", "")).build();

        url = String.format(urlShareDevices, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    // Result is the share code string; the local Share gets only the name and
                    // code, which is enough for deleteShare.
                    String shareCode = obj.getString("Result");

                    Share share = new Share();

                    share.setSharename(shareName);
                    share.setSharecode(shareCode);

                    // The share is added to the in-memory list and saved to the database before
                    // the caller is notified.
                    ShareManager.getInstance().addOrUpdateShareToList(share);

                    DataBaseUtil.saveShare(share);

                    callBack.onSuccess(obj, msg);
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Replaces the local share list, in memory and in the database, with the server's list for the
     * current opcode.
     */
    public void getAllShares(IHttpCallBack callBack)
    {
        RequestBody formbody = new FormBody.Builder().add("opcode", (String) SPUtils.get("opcode", "")).build();

        url = String.format(urlGetShares, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    JSONArray resultArray = obj.getJSONArray("Result");

                    List<Share> shareList = new ArrayList<>();

                    for(int i = 0; i < resultArray.length(); i++)
                    {
                        // Each array element is read as a string and mapped by Gson; an element
                        // that is an object is turned into its JSON text first.
                        String shareJson = resultArray.getString(i);

                        Share share = new Gson().fromJson(shareJson, Share.class);

                        shareList.add(share);
                    }

                    // Memory is replaced first, then the table is cleared and refilled one share
                    // at a time.
                    ShareManager.getInstance().setShareList(shareList);

                    DataBaseUtil.deleteAllShares();

                    for(int i = 0; i < shareList.size(); i++)
                    {
                        DataBaseUtil.saveShare(shareList.get(i));
                    }

                    callBack.onSuccess(obj, msg);
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                // Status 127 is one of the codes allWrongSet forwards. Here it is taken to mean
                // "no shares": the lists are cleared and the caller gets onSuccess(null, null), so
                // onSuccess code must accept a null obj.
                if(code == 127)
                {
                    ShareManager.getInstance().setShareList(new ArrayList<Share>());

                    DataBaseUtil.deleteAllShares();

                    callBack.onSuccess(null, null);
                } else
                {
                    callBack.onFail(code, msg);
                }
            }
        });
    }

    /**
     * Deletes one share by its code under the current opcode; nothing is removed from ShareManager
     * or the database here.
     */
    public void deleteShare(Share share, IHttpCallBack callBack)
    {
        RequestBody formbody = new FormBody.Builder().add("sharecodes", share.getSharecode()).add("opcode", (String) SPUtils.get("opcode", "")).build();

        LogUtils.d("Jas", "deleteShare: " + share.getSharecode() + " opcode:" + (String) SPUtils.get("opcode", ""));

        url = String.format(urlDeleteShares, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        doPost(url, formbody, callBack);
    }

    /**
     * Downloads the data behind a share code and replaces the local rooms, devices, IFTTT rules
     * and device-rule links with it. The areas and device list are then reloaded, and only after
     * that is the caller told about success.
     */
    public void downloadUserDevice(String code, String version, IHttpCallBack callBack)
    {
        // The sign is the MD5 of share code, version and the fixed suffix, in that order; the same
        // value is also written to the log.
        RequestBody formbody = new FormBody.Builder().add("sign", EncryptDecryptUtil.md5(code + version + "YOUR_SIGN_SALT")).add("sharecode", code).add("version", version).build();

        LogUtils.d("Jas", "sign:" + EncryptDecryptUtil.md5(code + version + "YOUR_SIGN_SALT") + " 分享码：" + code + " version：" + version);

        doPost(urlShareDown, formbody, new IHttpCallBack()
        {

            // Lives in the anonymous callback so that the nested reload callbacks further down can
            // read the version collected while the devices were parsed.
            private int versionServer;

            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                LogUtils.d("Jas", "下载用户数据成功: " + msg);

                versionServer = 0;

                try
                {
                    // The result is an object, not an array; getJSONObject throws if it is
                    // anything else, and that failure reaches the caller as 11.
                    JSONObject resultObj = obj.getJSONObject("Result");

                    if(resultObj != null && resultObj.length() > 0)
                    {
                        String opcode = resultObj.getString("opcode");
                        String ixvizoId = resultObj.getString("oppleid");

                        String oppPwd = resultObj.getString("oppwd");

                        // In mode 1 a fixed password value is stored; in any other mode the
                        // password from the share is used when present.
                        if(BLEApplication.mode == 1)
                        {
                            SPUtils.put("newpwd", "acef");
                        } else
                        {
                            // When the generated path runs, the seed is the decimal text of
                            // ixvizoId mod 1000 followed by opcode mod 1000. For example, ids
                            // 12345 and 2007 give "345" + "7" = "3457", which is read as hex into
                            // bytes for genPwd.
                            if(oppPwd != null)
                            {
                                SPUtils.put("newpwd", oppPwd);
                            } else
                                SPUtils.put("newpwd", ProjectManager.getInstance().genPwd(ByteUtil.hexStringToByte("" + Integer.parseInt(ixvizoId) % 1000 + Integer.parseInt(opcode) % 1000)));
                        }

                        // Each table is cleared right before its data is applied, in the order
                        // rooms, devices, ifttts, device-ifttt links. An exception part way leaves
                        // the earlier tables already replaced.
                        DataBaseUtil.deleteAllRooms();

                        // get throws JSONException when roominfo is absent, so that key must exist
                        // in every share response.
                        Object roomObj = resultObj.get("roominfo");

                        if(roomObj != null)
                        {
                            // The value is a string holding a JSON array of RoomVO, parsed with
                            // org.json and then mapped item by item with Gson.
                            JSONArray roomsJson = new JSONArray(roomObj.toString());

                            List<Room> rooms = new ArrayList<>();

                            for(int i = 0; i < roomsJson.length(); i++)
                            {
                                RoomVO roomVO = new Gson().fromJson(roomsJson.getJSONObject(i).toString(), RoomVO.class);

                                Room room = new Gson().fromJson(roomVO.getJsondata(), Room.class);

                                rooms.add(room);
                            }

                            if(rooms.size() > 0)
                            {
                                for(int i = 0; i < rooms.size(); i++)
                                {
                                    DataBaseUtil.saveRoom(rooms.get(i), false, null);
                                }
                            }
                        }

                        DataBaseUtil.deleteAllDevices(true);

                        // deviceinfo must be present; if it is absent, the exception comes after
                        // the rooms were already replaced, and the caller gets 11.
                        JSONArray deviceArray = new JSONArray(resultObj.get("deviceinfo").toString());

                        List<BaseControlDevice> devices = new ArrayList<>();

                        for(int i = 0; i < deviceArray.length(); i++)
                        {
                            JSONObject deviceObj = deviceArray.getJSONObject(i);

                            String resultJson = deviceObj.toString();

                            DeviceVO deviceVo = new Gson().fromJson(resultJson, DeviceVO.class);

                            // As in dealDownloadAllDevice, the last element's version is the one
                            // kept.
                            versionServer = deviceVo.getVersion();

                            String deviceJson = deviceVo.getJsondata();

                            BaseControlDevice device = JSON.parseObject(deviceJson, BaseControlDevice.class);

                            devices.add(device);
                        }

                        if(devices.size() > 0)
                        {
                            for(int i = 0; i < devices.size(); i++)
                            {
                                DataBaseUtil.saveBleDevice(devices.get(i), false, null);
                            }
                        }

                        DataBaseUtil.deleteAllIfttts();

                        // The key is spelled ifftttinfo here. A JSON null value renders as the
                        // text "null", which is why that string is compared as well as Java null.
                        Object iftttObj = resultObj.get("ifftttinfo");

                        // A missing or null rule list leaves the rules table empty, because it was
                        // cleared just above.
                        if(iftttObj != null && !iftttObj.toString().equals("null"))
                        {
                            JSONArray iftttsJson = new JSONArray(iftttObj.toString());

                            List<Ifttt> ifttts = new ArrayList<>();

                            for(int i = 0; i < iftttsJson.length(); i++)
                            {
                                IftttVO iftttVO = new Gson().fromJson(iftttsJson.getJSONObject(i).toString(), IftttVO.class);

                                Ifttt ifttt = new Gson().fromJson(iftttVO.getJsondata(), Ifttt.class);

                                ifttts.add(ifttt);
                            }

                            if(ifttts.size() > 0)
                            {
                                for(int i = 0; i < ifttts.size(); i++)
                                {
                                    DataBaseUtil.saveIfttt(ifttts.get(i), false, null);
                                }
                            }
                        }

                        DataBaseUtil.deleteAllBaseControlDeviceIfttts();

                        Object deviceIftttObj = resultObj.get("iftttdevicemapinfo");

                        // Same null handling as the rule list: the text "null" means no links, and
                        // the cleared table stays empty.
                        if(deviceIftttObj != null && !deviceIftttObj.toString().equals("null"))
                        {
                            JSONArray deviceIftttsJson = new JSONArray(deviceIftttObj.toString());

                            List<DeviceIfttt> deviceIfttts = new ArrayList<>();

                            for(int i = 0; i < deviceIftttsJson.length(); i++)
                            {
                                DeviceIftttVO deviceIftttVO = new Gson().fromJson(deviceIftttsJson.getJSONObject(i).toString(), DeviceIftttVO.class);
                                Log.d("Jas", "onSuccess: deviceIftttVO.getJsondata() = "+deviceIftttVO.getJsondata());

                                DeviceIfttt deviceIfttt = new Gson().fromJson(deviceIftttVO.getJsondata(), DeviceIfttt.class);

                                deviceIfttts.add(deviceIfttt);
                            }

                            if(deviceIfttts.size() > 0)
                            {
                                for(int i = 0; i < deviceIfttts.size(); i++)
                                {
                                    DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttts.get(i), false, null);
                                }
                            }
                        }

                        // Areas are reloaded first and the device list only after areas succeed,
                        // so the device list is built against the freshly loaded rooms.
                        AreaManager.getInstance().init(new IMsgCallBack()
                        {
                            @Override
                            public void onSuccess(int succode, String content, List<?> objects)
                            {
                                DeviceManager.getInstance().initBleList(new IMsgCallBack()
                                {
                                    @Override
                                    public void onSuccess(int succode, String content, List<?> objects)
                                    {
                                        LogUtils.d("Jas", "用户数据云端版本号：" + versionServer);

                                        // now_share remembers which share code the local data came
                                        // from; it is written only on the full success path.
                                        SPUtils.put("now_share", code);

                                        // Shared data has its own user version pair in
                                        // VersionManager, separate from the project device
                                        // versions used by the sync methods.
                                        VersionManager.getInstance().setUserServerDeviceDbVersion(versionServer);
                                        VersionManager.getInstance().setUserClientDeviceDbVersion(versionServer);

                                        callBack.onSuccess(obj, msg);
                                    }

                                    @Override
                                    public void onFail(int failcode, String content, List<?> objects)
                                    {

                                    }
                                });
                            }

                            @Override
                            public void onFail(int failcode, String content, List<?> objects)
                            {

                            }
                        });
                    }
                } catch(JSONException e)
                {
                    e.printStackTrace();

                    callBack.onFail(11, null);
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * First step of the room sync, with the same checkDownload meaning as downloadAllDevice. The
     * query carries the shared server device version counter.
     */
    public void downloadAllRooms(IHttpCallBack callBack, boolean checkDownload)
    {
        url = String.format(urlDownLoadRooms, SPUtils.get("oppid", ""), SPUtils.get("token", ""), SPUtils.get("opcode", ""), VersionManager.getInstance().getServerDeviceDbVersion());

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                if(!checkDownload)
                {
                    interfaceObjMap.put(urlDownLoadRooms, new InterfaceObj(obj, msg));
                    if(callBack != null)
                        callBack.onSuccess(obj, msg);
                } else
                {
                    if(callBack != null)
                        callBack.onSuccess(obj, msg);
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                LogUtils.d("Jas", "下载数据失败: " + msg);
                if(callBack != null)
                    callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Second step of the room sync; it needs a prior successful downloadAllRooms(…, false) on this
     * instance, or get returns null and the call throws NullPointerException.
     */
    public void dealDownloadAllRooms(IHttpCallBack callBack)
    {
        InterfaceObj interfaceObj = interfaceObjMap.get(urlDownLoadRooms);
        String msg = interfaceObj.getMsg();

        JSONObject obj = interfaceObj.getObj();

        LogUtils.d("Jas", "下载房间数据成功: " + msg);

        List<Integer> saveSuccessList = new ArrayList<>();

        try
        {
            // Unlike the device sync, rooms are deleted before the response is parsed, so a
            // malformed payload leaves the room table empty.
            DataBaseUtil.deleteAllRooms();

            // Result is an object carrying a version and a jsonData string, not an array as in the
            // device response.
            JSONObject resultObject = obj.getJSONObject("Result");

            String resultJson = resultObject.toString();

            RoomDownloadVO roomDownloadVo = new Gson().fromJson(resultJson, RoomDownloadVO.class);

            int versionServer = roomDownloadVo.getVersion();

            String deviceJson = roomDownloadVo.getJsonData();

            List<Room> rooms = new ArrayList<>();

            // jsonData is a string that must hold a JSON array; each element is a RoomVO whose
            // jsondata holds one Room.
            JSONArray roomArray = new JSONArray(deviceJson);

            for(int i = 0; i < roomArray.length(); i++)
            {
                RoomVO roomVO = JSON.parseObject(roomArray.getJSONObject(i).toString(), RoomVO.class);

                Room room = JSON.parseObject(roomVO.getJsondata(), Room.class);

                rooms.add(room);
            }

            synchronized(DataBaseUtil.class)
            {
                for(int i = 0; i < rooms.size(); i++)
                {
                    final int finalI = i;

                    DataBaseUtil.saveRoom(rooms.get(i), false, null);
                    saveSuccessList.add(finalI);
                }
            }

            long startTime = System.currentTimeMillis();

            while(true)
            {
                // The list already has one entry per room when the loop starts, so the first pass
                // stores the version and reports success.
                if(saveSuccessList.size() >= rooms.size())
                {
                    LogUtils.d("Jas", "房间云端版本号：" + versionServer);

                    // Rooms write the same server/client device version pair as devices, ifttts
                    // and device-ifttt links, so the sync step that runs last decides the stored
                    // value.
                    VersionManager.getInstance().setServerDeviceDbVersion(versionServer);
                    VersionManager.getInstance().setClientDeviceDbVersion(versionServer);

                    if(callBack != null)
                        callBack.onSuccess(obj, msg);

                    break;
                } else
                {
                    if(System.currentTimeMillis() - startTime > 10000)
                    {
                        if(callBack != null)
                            callBack.onFail(901, null);
                        break;
                    }
                }
            }
        } catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uploads all stored rooms, each reduced to id, area name and gpNo as in share, from the
     * operation thread pool.
     */
    public void updateAllRooms(IHttpCallBack callBack)
    {
        BLEApplication.getOPThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<Room> roomList = DataBaseUtil.getRoomList();

                List<RoomVO> roomVos = new ArrayList<>();

                if(roomList != null)
                {
                    for(int i = 0; i < roomList.size(); i++)
                    {
                        RoomVO roomVO = new RoomVO();

                        Room room = new Room();

                        room.setRoomId(roomList.get(i).getRoomId());
                        room.setAreaName(roomList.get(i).getAreaName());
                        room.setGpNo(roomList.get(i).getGpNo());

                        roomVO.setJsondata(JSON.toJSONString(room));

                        roomVos.add(roomVO);
                    }
                }

                LogUtils.d("Jas", "上传Room数据：" + new Gson().toJson(roomVos));

                RequestBody formbody;

                if(roomVos.isEmpty())
                {
                    RoomVO roomVO = new RoomVO();
                    roomVos.add(roomVO);

                    LogUtils.d("Jas", "上传Room数据为空");

                    // With no rooms, a single blank RoomVO is sent with version -100, just as
                    // uploadAllDevice does for devices.
                    formbody = new FormBody.Builder().add("jsondata", new Gson().toJson(roomVos)).add("version", -100 + "").add("opcode", (String) SPUtils.get("opcode", "")).build();
                } else
                {
                    // The room upload reports the same client device version as the device upload.
                    formbody = new FormBody.Builder().add("jsondata", new Gson().toJson(roomVos)).add("version", VersionManager.getInstance().getClientDeviceDbVersion() + "").add("opcode", (String) SPUtils.get("opcode", "")).build();
                }

                LogUtils.d("Jas", "Room数据库版本：" + VersionManager.getInstance().getClientDeviceDbVersion());

                LogUtils.d("Jas", "Room服务器版本：" + VersionManager.getInstance().getServerDeviceDbVersion());

                url = String.format(urlUpdateRooms, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

                doPost(url, formbody, new IHttpCallBack()
                {
                    @Override
                    public void onSuccess(JSONObject obj, String msg)
                    {
                        LogUtils.d("Jas", "上传Room数据成功");

                        callBack.onSuccess(obj, msg);
                    }

                    @Override
                    public void onFail(int code, String msg)
                    {
                        LogUtils.d("Jas", "上传Room数据失败");

                        callBack.onFail(code, msg);
                    }
                });
            }
        });
    }

    /**
     * Uploads every stored IFTTT rule from the operation thread pool. Each rule is serialized
     * whole by fastjson, which dealDownloadAllIfttts must be able to read back.
     */
    public void updateAllIfttts(IHttpCallBack callBack)
    {
        BLEApplication.getOPThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<Ifttt> iftttList = DataBaseUtil.getIftttList();

                List<IftttVO> iftttVOs = new ArrayList<>();

                if(iftttList != null)
                {
                    for(int i = 0; i < iftttList.size(); i++)
                    {
                        IftttVO iftttVO = new IftttVO();

                        iftttVO.setJsondata(JSON.toJSONString(iftttList.get(i)));

                        iftttVOs.add(iftttVO);
                    }
                }

                LogUtils.d("Jas", "上传Ifttt数据：" + new Gson().toJson(iftttVOs));

                for(int i = 0; i < iftttVOs.size(); i++)
                {
                    LogUtils.d("Jas", "ifttt: " + iftttVOs.get(i).getJsondata());
                }

                RequestBody formbody;

                if(iftttVOs.isEmpty())
                {
                    IftttVO iftttVO = new IftttVO();
                    iftttVOs.add(iftttVO);

                    LogUtils.d("Jas", "上传Ifttt数据为空");

                    // An empty rule table is sent as one blank IftttVO with version -100.
                    formbody = new FormBody.Builder().add("jsondata", new Gson().toJson(iftttVOs)).add("version", -100 + "").add("opcode", (String) SPUtils.get("opcode", "")).build();
                } else
                {
                    formbody = new FormBody.Builder().add("jsondata", new Gson().toJson(iftttVOs)).add("version", VersionManager.getInstance().getClientDeviceDbVersion() + "").add("opcode", (String) SPUtils.get("opcode", "")).build();
                }

                LogUtils.d("Jas", "Ifttt数据库版本：" + VersionManager.getInstance().getClientDeviceDbVersion());

                LogUtils.d("Jas", "Ifttt服务器版本：" + VersionManager.getInstance().getServerDeviceDbVersion());

                url = String.format(urlUpdateIfttts, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

                doPost(url, formbody, new IHttpCallBack()
                {
                    @Override
                    public void onSuccess(JSONObject obj, String msg)
                    {
                        LogUtils.d("Jas", "上传Ifttt数据成功");
                        callBack.onSuccess(obj, msg);
                    }

                    @Override
                    public void onFail(int code, String msg)
                    {
                        LogUtils.d("Jas", "上传Ifttt数据失败");
                        callBack.onFail(code, msg);
                    }
                });
            }
        });
    }

    /**
     * First step of the rule sync; with checkDownload false the response is cached under
     * urlDownLoadIfttts for dealDownloadAllIfttts.
     */
    public void downloadAllIfttts(IHttpCallBack callBack, boolean checkDownload)
    {
        url = String.format(urlDownLoadIfttts, SPUtils.get("oppid", ""), SPUtils.get("token", ""), SPUtils.get("opcode", ""), VersionManager.getInstance().getServerDeviceDbVersion());

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                LogUtils.d("Jas", "下载Ifttt数据成功: " + msg);

                if(!checkDownload)
                {
                    interfaceObjMap.put(urlDownLoadIfttts, new InterfaceObj(obj, msg));

                    if(callBack != null)
                        callBack.onSuccess(obj, msg);
                } else
                {
                    if(callBack != null)
                        callBack.onSuccess(obj, msg);
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                LogUtils.d("Jas", "下载IFTTTT数据失败: " + msg);
                if(callBack != null)
                    callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Second step of the rule sync; it needs a cached response from downloadAllIfttts(…, false) on
     * this instance, or the call throws NullPointerException.
     */
    public void dealDownloadAllIfttts(IHttpCallBack callBack)
    {
        InterfaceObj interfaceObj = interfaceObjMap.get(urlDownLoadIfttts);
        String msg = interfaceObj.getMsg();

        JSONObject obj = interfaceObj.getObj();

        List<Integer> saveSuccessList = new ArrayList<>();

        try
        {
            // The rules table is cleared before parsing, so a malformed payload leaves it empty.
            DataBaseUtil.deleteAllIfttts();

            JSONObject resultObject = obj.getJSONObject("Result");

            String resultJson = resultObject.toString();

            IftttDownloadVO iftttDownloadVO = new Gson().fromJson(resultJson, IftttDownloadVO.class);

            int versionServer = iftttDownloadVO.getVersion();

            String iftttJson = iftttDownloadVO.getJsonData();

            List<Ifttt> ifttts = new ArrayList<>();

            JSONArray iftttArray = new JSONArray(iftttJson);

            for(int i = 0; i < iftttArray.length(); i++)
            {
                // Rules are nested three deep: the array element is an IftttVO, its jsondata is an
                // Ifttt, and that Ifttt's jsonIfttt text holds the rule itself.
                IftttVO iftttVO = new Gson().fromJson(iftttArray.getJSONObject(i).toString(), IftttVO.class);

                Ifttt iftttTemp = new Gson().fromJson(iftttVO.getJsondata(), Ifttt.class);

                Ifttt ifttt = new Gson().fromJson(iftttTemp.getJsonIfttt(), Ifttt.class);

                // The outer record's id is copied onto the inner rule, and setJsonIfttt is called
                // only after that, so it runs with the stored id already set.
                ifttt.setId(iftttTemp.getId());
                ifttt.setJsonIfttt();

                LogUtils.d("Jas", "下载的ifttt: " + ifttt.getId() + " " + ifttt.getSensorGpNo() + " " + ifttt.getJsonIfttt());

                ifttts.add(ifttt);
            }

            synchronized(DataBaseUtil.class)
            {
                for(int i = 0; i < ifttts.size(); i++)
                {
                    final int finalI = i;
                    DataBaseUtil.saveIfttt(ifttts.get(i), false, null);
                    saveSuccessList.add(finalI);
                }
            }

            long startTime = System.currentTimeMillis();

            while(true)
            {
                // As in the other deal methods, the first pass succeeds because every index was
                // already recorded.
                if(saveSuccessList.size() >= ifttts.size())
                {
                    LogUtils.d("Jas", "ifttt云端版本号：" + versionServer);

                    VersionManager.getInstance().setServerDeviceDbVersion(versionServer);
                    VersionManager.getInstance().setClientDeviceDbVersion(versionServer);

                    if(callBack != null)
                        callBack.onSuccess(obj, msg);

                    break;
                } else
                {
                    // The rule and device-ifttt steps allow 15000 ms before reporting 901; the
                    // device and room steps allow 10000 ms.
                    if(System.currentTimeMillis() - startTime > 15000)
                    {
                        if(callBack != null)
                            callBack.onFail(901, null);
                        break;
                    }
                }
            }
        } catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uploads every stored device-to-rule link from the operation thread pool, each serialized
     * whole by fastjson.
     */
    public void updateAllDeviceIfttts(IHttpCallBack callBack)
    {
        BLEApplication.getOPThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<DeviceIfttt> baseControlDeviceIfttts = DataBaseUtil.getBaseControlDeviceIftttList();

                List<DeviceIftttVO> deviceIftttVOs = new ArrayList<>();

                if(baseControlDeviceIfttts != null)
                {
                    for(int i = 0; i < baseControlDeviceIfttts.size(); i++)
                    {
                        DeviceIftttVO deviceIftttVO = new DeviceIftttVO();

                        deviceIftttVO.setJsondata(JSON.toJSONString(baseControlDeviceIfttts.get(i)));

                        deviceIftttVOs.add(deviceIftttVO);
                    }
                }

                LogUtils.d("Jas", "上传DeviceIfttt数据：" + new Gson().toJson(deviceIftttVOs));

                for(int i = 0; i < deviceIftttVOs.size(); i++)
                {
                    LogUtils.d("Jas", "上传iftttDevice:" + deviceIftttVOs.get(i).getJsondata());
                }

                RequestBody formbody;

                if(deviceIftttVOs.isEmpty())
                {
                    DeviceIftttVO deviceIftttVO = new DeviceIftttVO();
                    deviceIftttVOs.add(deviceIftttVO);

                    LogUtils.d("Jas", "上传DeviceIfttt数据为空");

                    // An empty link table is sent as one blank DeviceIftttVO with version -100.
                    formbody = new FormBody.Builder().add("jsondata", new Gson().toJson(deviceIftttVOs)).add("version", -100 + "").add("opcode", (String) SPUtils.get("opcode", "")).build();
                } else
                {
                    formbody = new FormBody.Builder().add("jsondata", new Gson().toJson(deviceIftttVOs)).add("version", VersionManager.getInstance().getClientDeviceDbVersion() + "").add("opcode", (String) SPUtils.get("opcode", "")).build();
                }

                LogUtils.d("Jas", "DeviceIfttt数据库版本：" + VersionManager.getInstance().getClientDeviceDbVersion());

                LogUtils.d("Jas", "DeviceIfttt服务器版本：" + VersionManager.getInstance().getServerDeviceDbVersion());

                url = String.format(urlUpdateDeviceIfttts, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

                doPost(url, formbody, new IHttpCallBack()
                {
                    @Override
                    public void onSuccess(JSONObject obj, String msg)
                    {
                        LogUtils.d("Jas", "上传DeviceIfttt数据成功");
                        callBack.onSuccess(obj, msg);
                    }

                    @Override
                    public void onFail(int code, String msg)
                    {
                        LogUtils.d("Jas", "上传DeviceIfttt数据失败");
                        callBack.onFail(code, msg);
                    }
                });
            }
        });
    }

    /**
     * First step of the device-rule link sync; with checkDownload false the response is cached
     * under urlDownLoadDeviceIfttts.
     */
    public void downloadAllDeviceIfttts(IHttpCallBack callBack, boolean checkDownload)
    {
        url = String.format(urlDownLoadDeviceIfttts, SPUtils.get("oppid", ""), SPUtils.get("token", ""), SPUtils.get("opcode", ""), VersionManager.getInstance().getServerDeviceDbVersion());

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                LogUtils.d("Jas", "下载DeviceIfttt数据成功: " + msg);

                if(!checkDownload)
                {
                    interfaceObjMap.put(urlDownLoadDeviceIfttts, new InterfaceObj(obj, msg));

                    if(callBack != null)
                        callBack.onSuccess(obj, msg);
                } else
                {
                    if(callBack != null)
                        callBack.onSuccess(obj, msg);
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                LogUtils.d("Jas", "下载DevcieIFTTTT数据失败: " + msg);
                if(callBack != null)
                    callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Second step of the link sync; it needs a cached response from downloadAllDeviceIfttts(…,
     * false) on this instance.
     */
    public void dealDownloadAllDeviceIfttts(IHttpCallBack callBack)
    {
        InterfaceObj interfaceObj = interfaceObjMap.get(urlDownLoadDeviceIfttts);
        String msg = interfaceObj.getMsg();

        JSONObject obj = interfaceObj.getObj();

        List<Integer> saveSuccessList = new ArrayList<>();

        try
        {
            // Links are cleared before parsing, so a malformed payload leaves the table empty.
            DataBaseUtil.deleteAllBaseControlDeviceIfttts();

            JSONObject resultObject = obj.getJSONObject("Result");

            String resultJson = resultObject.toString();

            DeviceIftttDownloadVO deviceIftttDownloadVO = new Gson().fromJson(resultJson, DeviceIftttDownloadVO.class);

            int versionServer = deviceIftttDownloadVO.getVersion();

            String deviceIftttJson = deviceIftttDownloadVO.getJsonData();

            List<DeviceIfttt> deviceIfttts = new ArrayList<>();

            JSONArray deviceIftttArray = new JSONArray(deviceIftttJson);

            for(int i = 0; i < deviceIftttArray.length(); i++)
            {
                // fastjson parses the wrapper and the link here, while the rule step uses Gson;
                // DeviceIfttt must map correctly under fastjson.
                DeviceIftttVO deviceIftttVO = JSON.parseObject(deviceIftttArray.getJSONObject(i).toString(), DeviceIftttVO.class);

                DeviceIfttt deviceIfttt = JSON.parseObject(deviceIftttVO.getJsondata(), DeviceIfttt.class);

                deviceIfttts.add(deviceIfttt);
            }

            synchronized(DataBaseUtil.class)
            {
                for(int i = 0; i < deviceIfttts.size(); i++)
                {
                    final int finalI = i;

                    DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttts.get(i), false, null);
                    saveSuccessList.add(finalI);
                }
            }

            long startTime = System.currentTimeMillis();

            while(true)
            {
                if(saveSuccessList.size() >= deviceIfttts.size())
                {
                    LogUtils.d("Jas", "deviceIfttt云端版本号：" + versionServer);

                    VersionManager.getInstance().setServerDeviceDbVersion(versionServer);
                    VersionManager.getInstance().setClientDeviceDbVersion(versionServer);

                    if(callBack != null)
                        callBack.onSuccess(obj, msg);

                    break;
                } else
                {
                    // Logs the count of recorded saves against the count of parsed links while the
                    // check has not yet passed.
                    LogUtils.d("Jas", "iftttdevice" + saveSuccessList.size() + " " + deviceIfttts.size());

                    if(System.currentTimeMillis() - startTime > 15000)
                    {
                        if(callBack != null)
                            callBack.onFail(901, null);
                        break;
                    }
                }
            }
        } catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the latest firmware of one product class and SKU, and stores the version
     * and download URL in OTAMaganer under that pair.
     */
    public void getAllSkusVersions(final short productClass, final short productSku, IHttpCallBack callBack)
    {
        // The class-wide lock covers building the URL and enqueuing the request, so two callers on
        // different threads do not mix their formatted URLs.
        synchronized(InterFaceManager.class)
        {
            // The shorts fill the %s slots as decimal text. For example, class 3 and SKU 12 give
            // proclass=3&prosku=12.
            url = String.format(urlDownLoadSkuFireWare, productClass, productSku);

            doGet(url, new IHttpCallBack()
            {
                @Override
                public void onSuccess(JSONObject obj, String msg)
                {
                    // The same class lock is taken again in the callback, so OTAMaganer updates
                    // from several firmware replies are applied one at a time.
                    synchronized(InterFaceManager.class)
                    {
                        LogUtils.d("Jas", "下载sku更新数据成功: " + msg);

                        try
                        {
                            JSONObject resultObject = obj.getJSONObject("Result");

                            if(resultObject != null)
                            {
                                String resultJson = resultObject.toString();

                                JSONObject skuObject = new JSONObject(resultJson);

                                // The pair written to OTAMaganer comes from the reply's ProClass
                                // and ProSku, not from the method's arguments, which these locals
                                // shadow.
                                int productClass = skuObject.getInt("ProClass");
                                int productSku = skuObject.getInt("ProSku");
                                int version = skuObject.getInt("Version");
                                String url = skuObject.getString("Url");

                                // Version and Url are stored under the same class/SKU pair, which
                                // is what downloadOtaFirm later needs.
                                OTAMaganer.getInstance().setSkuCloudVersion((short) productClass, (short) productSku, version);
                                OTAMaganer.getInstance().setSkuFirmAddress((short) productClass, (short) productSku, url);

                                LogUtils.d("Jas", productClass + " " + productSku + "云端版本" + OTAMaganer.getInstance().getSkuCloudVersion((short) productClass, (short) productSku));
                                LogUtils.d("Jas", productClass + " " + productSku + "下载路径" + OTAMaganer.getInstance().getSkuFirmAddress((short) productClass, (short) productSku));
                            }

                            if(callBack != null)
                                callBack.onSuccess(obj, msg);
                        } catch(JSONException e)
                        {
                            e.printStackTrace();

                            if(callBack != null)
                                callBack.onFail(11, null);
                        }
                    }
                }

                @Override
                public void onFail(int code, String msg)
                {
                    if(callBack != null)
                        callBack.onFail(code, msg);
                }
            });
        }
    }

    /**
     * Saves under OTAPath/skuSavePath/bridge.bin. For example, skuSavePath "3_12" yields OTAPath +
     * "/3_12/bridge.bin".
     */
    public void downloadOtaFirm(String firmAddress, String skuSavePath, IHttpCallBack callBack)
    {
        doDownload(firmAddress, OTAMaganer.OTAPath + "/" + skuSavePath, callBack);
    }

    /**
     * Checks that the stored user id and token are still accepted; an expired session can come
     * back as status 104, which also logs the user out.
     */
    public void checkToken(IHttpCallBack callBack)
    {
        RequestBody formbody = new FormBody.Builder().build();

        url = String.format(urlCheckToken, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        doPost(url, formbody, callBack);
    }

    /**
     * Downloads the SKU trigger table. Only the highest version per product class and SKU is kept,
     * each kept trigger is saved, and the data version is recorded.
     */
    public void downloadTrigger(final IHttpCallBack callBack)
    {
        // The query carries the client basic-data version; outside the release environment the
        // test endpoint is used instead.
        url = String.format(urlDownLoadTrigger, VersionManager.getInstance().getClientBasicDataDeviceDbVersion());

        if(!PhoneUtil.isReleaseEnv())
            url = String.format(testUrlDownLoadTrigger, VersionManager.getInstance().getClientBasicDataDeviceDbVersion());

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    JSONArray resultObject = obj.getJSONArray("Result");

                    int serverVersion = 0;

                    List<SKUTrigger> skuTriggers = new ArrayList<>();

                    List<SKUTrigger> latestSkuTriggers = new ArrayList<>();

                    for(int i = 0; i < resultObject.length(); i++)
                    {
                        String resultJson = resultObject.get(i).toString();

                        SKUTriggerVO skuTriggerVO = new Gson().fromJson(resultJson, SKUTriggerVO.class);

                        SKUTrigger skuTrigger = new SKUTrigger();

                        // The SKU version is narrowed to short and later compared as a short.
                        skuTrigger.setVersion((short) skuTriggerVO.getSkuVersion());
                        skuTrigger.setProClass(skuTriggerVO.getProCls());
                        skuTrigger.setProSku(skuTriggerVO.getProSku());
                        skuTrigger.setTrigger(skuTriggerVO.getTriggerSet());

                        // The data version of the last element wins, and it stays 0 when the array
                        // is empty.
                        serverVersion = skuTriggerVO.getDataVersion();

                        skuTriggers.add(skuTrigger);
                    }

                    // Deduplicates by product class and SKU, keeping the highest version. For
                    // example, (1,2,v3), (1,2,v5), (1,3,v1) gives (1,2,v5) and (1,3,v1), in
                    // first-seen order.
                    for(int i = 0; i < skuTriggers.size(); i++)
                    {
                        SKUTrigger curTrigger = skuTriggers.get(i);
                        boolean hasSku = false;

                        for(int j = 0; j < latestSkuTriggers.size(); j++)
                        {
                            SKUTrigger curLatestTrigger = latestSkuTriggers.get(j);

                            if(curTrigger.getProClass() == curLatestTrigger.getProClass() && curTrigger.getProSku() == curLatestTrigger.getProSku())
                            {
                                hasSku = true;

                                // Only a strictly higher version replaces the kept one, so among
                                // equal versions the first one seen stays.
                                if(curTrigger.getVersion() > curLatestTrigger.getVersion())
                                {
                                    latestSkuTriggers.set(j, curTrigger);
                                }
                            }
                        }

                        if(!hasSku)
                        {
                            latestSkuTriggers.add(curTrigger);
                        }
                    }

                    for(int i = 0; i < latestSkuTriggers.size(); i++)
                    {
                        LogUtils.d("Jas", "存储的trigger：" + latestSkuTriggers.get(i).getProClass() + " " + latestSkuTriggers.get(i).getProSku() + " " + latestSkuTriggers.get(i).getVersion());

                        // Triggers are saved without clearing the table first; whether a save
                        // replaces an existing row depends on DataBaseUtil.
                        DataBaseUtil.saveSkuTrigger(latestSkuTriggers.get(i));
                    }

                    // Both basic-data versions take the downloaded value, so the next
                    // downloadTrigger sends it in the query.
                    VersionManager.getInstance().setServerBasicDataDbVersion(serverVersion);
                    VersionManager.getInstance().setClientBasicDataDbVersion(serverVersion);

                    if(callBack != null)
                        callBack.onSuccess(obj, msg);
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                if(callBack != null)
                    callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Fetches the managers of the current opcode. Unless checkDownload is true, it replaces
     * ManagerManager's list and the managers table. With true the reply goes to the caller
     * untouched and nothing is cached, unlike the device sync.
     */
    public void downloadAllManagers(final IHttpCallBack callBack, boolean checkDownload)
    {
        url = String.format(urlDownloadManagers, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("opcode", (String) SPUtils.get("opcode", "")).build();

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                if(!checkDownload)
                {
                    try
                    {
                        JSONArray resultObject = obj.getJSONArray("Result");

                        List<Manager> managerList = new ArrayList<>();

                        for(int i = 0; i < resultObject.length(); i++)
                        {
                            String resultJson = resultObject.get(i).toString();
                            ManagerVO managerVO = new Gson().fromJson(resultJson, ManagerVO.class);

                            Manager manager = new Manager();
                            // The manager's email comes from the server's UserId and the display
                            // name from UserName.
                            manager.setEmail(managerVO.getUserId());
                            manager.setName(managerVO.getUserName());

                            managerList.add(manager);
                        }

                        ManagerManager.getInstance().setManagerList(managerList);

                        // The table is cleared only after the whole array parsed, so a parse error
                        // leaves stored managers intact and reports 11.
                        DataBaseUtil.deleteAllManagers();

                        for(int i = 0; i < managerList.size(); i++)
                        {
                            DataBaseUtil.createOrUpdateManager(managerList.get(i));
                        }

                        callBack.onSuccess(obj, msg);
                    } catch(JSONException e)
                    {
                        e.printStackTrace();

                        callBack.onFail(11, null);
                    }
                } else
                {
                    callBack.onSuccess(obj, msg);
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Adds a manager to the current opcode on the server; no local list or table is changed here.
     */
    public void createManager(final Manager manager, final IHttpCallBack callBack)
    {
        url = String.format(urlCreateManager, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("opcode", (String) SPUtils.get("opcode", "")).add("email", manager.getEmail()).add("username", manager.getName()).build();

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                callBack.onSuccess(obj, msg);
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Renames a manager on the server, then updates only the in-memory manager list.
     */
    public void modifyManagerName(final Manager manager, final IHttpCallBack callBack)
    {
        url = String.format(urlModifyManagerName, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("email", manager.getEmail()).add("username", manager.getName()).build();

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                ManagerManager.getInstance().updateManager(manager);

                callBack.onSuccess(obj, msg);
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Removes a manager from the current opcode; on success both the in-memory list and the
     * database drop it.
     */
    public void deleteManager(final Manager manager, final IHttpCallBack callBack)
    {
        url = String.format(urlDeleteManager, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("Manageremail", manager.getEmail()).add("Opcode", (String) SPUtils.get("opcode", "")).build();

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                ManagerManager.getInstance().delete(manager);
                DataBaseUtil.deleteManager(manager);
                callBack.onSuccess(obj, msg);
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Hands the old manager's role to a new email; on success the in-memory list swaps the two,
     * and no DataBaseUtil call is made.
     */
    public void transferManager(Manager oldManager, final Manager newManager, final IHttpCallBack callBack)
    {
        url = String.format(urlTransferManager, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("Oldemail", oldManager.getEmail()).add("Newemail", newManager.getEmail()).add("Opcode", (String) SPUtils.get("opcode", "")).add("Username", newManager.getName()).build();

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                ManagerManager.getInstance().delete(oldManager);
                ManagerManager.getInstance().addManagerToList(newManager);
                callBack.onSuccess(obj, msg);
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Renames a project on the server and saves the renamed project locally.
     */
    public void modifyProjectName(final Project project, final IHttpCallBack callBack)
    {
        url = String.format(urlModifyProjectName, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("opcode", project.getOpCode()).add("newopname", project.getOpName()).build();

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                project.createOrUpdate();

                // The stored op_name changes only when the renamed project is the current one, so
                // the project name kept in SPUtils follows the active project.
                if(project.getOpCode().equals(SPUtils.get("opcode", "")))
                    SPUtils.put("op_name", project.getOpName());

                callBack.onSuccess(obj, msg);
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Cancels the account on the server; on success the user is logged out before the caller is
     * notified.
     */
    public void deleteAccount(final IHttpCallBack callBack)
    {
        url = String.format(urlAccountDel, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                BusinessManager.getInstance().logOut();
                callBack.onSuccess(obj, msg);
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Deletes a project on the server; on success it is removed from ProjectManager's list only.
     */
    public void deleteProject(final Project project, final IHttpCallBack callBack)
    {
        url = String.format(urlDeleteProject, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("opcode", project.getOpCode()).build();

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                ProjectManager.getInstance().removeProjectFromList(project);
                callBack.onSuccess(obj, msg);
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Transfers the current project to another email. On success the current opcode and its
     * download flag are blanked, all stored projects are deleted and ProjectManager is
     * re-initialized, so the app has no active project afterwards.
     */
    public void changeInstallerEmail(String emailAddress, final IHttpCallBack callBack)
    {
        url = String.format(urlModifyInstallerEmail, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("destemail", emailAddress).add("opcode", (String) SPUtils.get("opcode", "")).build();

        doPost(url, formbody, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                SPUtils.put("opcode", "");
                SPUtils.put("opcode_download_success", "");

                DataBaseUtil.deleteAllProjects();

                ProjectManager.getInstance().init();

                callBack.onSuccess(obj, msg);
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Sends the current project's share code to an email; the server reply goes straight to the
     * caller.
     */
    public void sendQRCodeToEmail(String email, final IHttpCallBack callBack)
    {
        url = String.format(urlSendQRCodeToEmail, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("destemail", email).add("Opcode", (String) SPUtils.get("opcode", "")).build();

        doPost(url, formbody, callBack);
    }

    /**
     * Checks whether this app version may still be used. A false Result is reported as onFail(918,
     * Message), and a true one passes the envelope on.
     */
    public void checkAppMustUpdate(String appVersion, final IHttpCallBack callBack)
    {
        url = String.format(urlCheckAppMustUpdate, appVersion);

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    Boolean canUse = obj.getBoolean("Result");

                    LogUtils.d("Jas", "APP是否可用：" + canUse);

                    if(canUse)
                    {
                        callBack.onSuccess(obj, msg);
                    } else
                        callBack.onFail(918, msg);
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Emails the current project's details; the reply goes straight to the caller.
     */
    public void sendProjectInfoToEmail(String email, final IHttpCallBack callBack)
    {
        url = String.format(urlSendProjectInfoToEmail, SPUtils.get("oppid", ""), SPUtils.get("token", ""));

        RequestBody formbody = new FormBody.Builder().add("destemail", email).add("opcode", (String) SPUtils.get("opcode", "")).build();

        doPost(url, formbody, callBack);
    }

    /**
     * Fetches details of the current project into ProjectManager; any failure clears the stored
     * info to null before notifying the caller.
     */
    public void getProjectInfo(final IHttpCallBack callBack)
    {
        url = String.format(urlGetProjectInfo, SPUtils.get("oppid", ""), SPUtils.get("token", ""), (String) SPUtils.get("opcode", ""));

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    JSONObject resultObject = obj.getJSONObject("Result");

                    String resultJson = resultObject.toString();

                    ProjectInfoVO projectInfoVO = new Gson().fromJson(resultJson, ProjectInfoVO.class);

                    ProjectManager.getInstance().setProjectInfo(projectInfoVO);

                    callBack.onSuccess(obj, msg);
                } catch(JSONException e)
                {
                    e.printStackTrace();

                    ProjectManager.getInstance().setProjectInfo(null);

                    callBack.onFail(11, null);
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                ProjectManager.getInstance().setProjectInfo(null);

                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Checks whether a newer app version exists. Result is an object with its own Result flag and
     * Message. On true, the success message becomes Gson JSON of an UpdateInfo holding that text
     * and a fixed latest-version string.
     */
    public void checkAppCanUpdate(String appVersion, final IHttpCallBack callBack)
    {
        url = String.format(urlCheckAppCanUpdate, appVersion);

        doGet(url, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    JSONObject result = obj.getJSONObject("Result");

                    boolean canUpdate = result.getBoolean("Result");

                    String msgUpdate = result.getString("Message");

                    UpdateInfo updateInfo = new UpdateInfo();

                    updateInfo.setMsg(msgUpdate);
                    updateInfo.setLatestVersion("1.10");

                    LogUtils.d("Jas", "APP是否可升级：" + canUpdate);

                    if(canUpdate)
                    {
                        // Callers get the UpdateInfo JSON in msg, not the envelope's Message, and
                        // must parse it back to read the update text.
                        callBack.onSuccess(obj, new Gson().toJson(updateInfo));
                    } else
                        callBack.onFail(920, msg);

                } catch(JSONException e)
                {
                    e.printStackTrace();
                    callBack.onFail(920, msg);
                }
            }

            @Override
            public void onFail(int code, String msg)
            {
                // Every failure, including network errors and server status codes, is reported as
                // 920, so callers cannot tell why the check failed.
                callBack.onFail(920, msg);
            }
        });
    }

    /**
     * Downloads the scene templates from the second base URL and keeps them in SPUtils under
     * scene_module as a JSON string.
     */
    public void downloadSceneModuleData(final IHttpCallBack callBack)
    {
        doGet(urlDownloadSceneModule, new IHttpCallBack()
        {
            @Override
            public void onSuccess(JSONObject obj, String msg)
            {
                try
                {
                    // Result is read as a string and parsed by fastjson into SceneModule, so it
                    // may arrive either as an object or as a JSON string value.
                    SceneModule sceneModule = com.alibaba.fastjson.JSON.parseObject(obj.getString("Result"), SceneModule.class);

                    LogUtils.d("Jas", "-------------sceneModule: " + com.alibaba.fastjson.JSONArray.toJSONString(sceneModule));

                    // The module is re-serialized by fastjson before storage, so readers of
                    // scene_module see fastjson's field naming, not the server's raw text.
                    SPUtils.put("scene_module", com.alibaba.fastjson.JSONArray.toJSONString(sceneModule));

                    callBack.onSuccess(obj, msg);
                } catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @NonNull
            private SceneModule getSceneModule()
            {
                SceneModule sceneModule = new SceneModule();

                List<SceneModule.ModulePlan> plans = new ArrayList<>();

                SceneModule.ModulePlan p1 = new SceneModule.ModulePlan();
                p1.setCode("p1");
                p1.setName("别墅方案");

                List<SceneModule.ModuleRoom> p1rs = new ArrayList<>();

                SceneModule.ModuleRoom p1r1 = new SceneModule.ModuleRoom();
                p1r1.setCode("p1r1");
                p1r1.setName("卧室");

                List<SceneModule.ModuleScene> p1r1ss = new ArrayList<>();

                SceneModule.ModuleScene p1r1s1 = new SceneModule.ModuleScene();
                p1r1s1.setCode("p1r1s1");
                p1r1s1.setName("场景1");

                List<SceneModule.ModuleLabel> p1r1s1ls = new ArrayList<>();

                SceneModule.ModuleLabel p1r1s1l1 = new SceneModule.ModuleLabel();
                p1r1s1l1.setCode("p1r1l1");
                p1r1s1l1.setName("筒灯1");

                SceneModule.ModuleLableParam p1r1s1l1p = new SceneModule.ModuleLableParam();
                p1r1s1l1p.setBright(200);

                p1r1s1l1.setData(p1r1s1l1p);

                SceneModule.ModuleLabel p1r1s1l2 = new SceneModule.ModuleLabel();
                p1r1s1l2.setCode("p1r1l2");
                p1r1s1l2.setName("射灯1");

                SceneModule.ModuleLableParam p1r1s1l2p = new SceneModule.ModuleLableParam();
                p1r1s1l2p.setBright(200);

                p1r1s1l2.setData(p1r1s1l2p);

                SceneModule.ModuleScene p1r1s2 = new SceneModule.ModuleScene();
                p1r1s2.setCode("p1r1s2");
                p1r1s2.setName("场景2");

                List<SceneModule.ModuleLabel> p1r1s2ls = new ArrayList<>();

                SceneModule.ModuleLabel p1r1s2l1 = new SceneModule.ModuleLabel();
                p1r1s2l1.setCode("p1r1l1");
                p1r1s2l1.setName("筒灯1");

                SceneModule.ModuleLableParam p1r1s2l1p = new SceneModule.ModuleLableParam();
                p1r1s2l1p.setBright(200);

                p1r1s2l1.setData(p1r1s2l1p);

                SceneModule.ModuleLabel p1r1s2l2 = new SceneModule.ModuleLabel();
                p1r1s2l2.setCode("p1r1l2");
                p1r1s2l2.setName("射灯1");

                SceneModule.ModuleLableParam p1r1s2l2p = new SceneModule.ModuleLableParam();
                p1r1s2l2p.setBright(200);

                p1r1s2l2.setData(p1r1s2l2p);

                p1r1s1ls.add(p1r1s1l1);
                p1r1s1ls.add(p1r1s1l2);

                p1r1s1.setLables(p1r1s1ls);

                p1r1s2ls.add(p1r1s2l1);
                p1r1s2ls.add(p1r1s2l2);

                p1r1s2.setLables(p1r1s2ls);

                p1r1ss.add(p1r1s1);
                p1r1ss.add(p1r1s2);

                p1r1.setScenes(p1r1ss);

                p1rs.add(p1r1);

                p1.setRooms(p1rs);

                plans.add(p1);

                sceneModule.setModulePlans(plans);
                return sceneModule;
            }

            @Override
            public void onFail(int code, String msg)
            {
                callBack.onFail(code, msg);
            }
        });
    }

    /**
     * Pairs a response envelope with its Message for the two-step downloads; as an inner class,
     * each instance also holds a reference to the enclosing manager.
     */
    class InterfaceObj
    {
        private JSONObject obj;
        private String msg;

        public InterfaceObj(JSONObject obj, String msg)
        {
            this.obj = obj;
            this.msg = msg;
        }

        public JSONObject getObj()
        {
            return obj;
        }

        public String getMsg()
        {
            return msg;
        }

    }
}
