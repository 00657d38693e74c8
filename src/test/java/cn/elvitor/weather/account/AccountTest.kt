/*
 * Runs end-to-end Robolectric tests of the account screens: settings, about, phone and third-party
 * login, registration and password reset, payment, feedback, request signing, input rules, stored
 * login state and server failures. Each test runs against a fresh local stub server (startServers,
 * Servers.api()). The private helpers call HttpUtils directly to seed accounts and then write the
 * login preferences the screens read. setUp clears those preferences so every test starts logged
 * out. tearDown stops the server and clears the proxy properties. Async results are awaited with
 * waitFor polling and by idling the main looper.
 */
package cn.elvitor.weather.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.elvitor.weather.wxapi.WXEntryActivity
import com.lorvetro.WebViewActivity
import com.lorvetro.module.R
import com.lorvetro.module.base.BaseApplication
import com.lorvetro.module.bean.DataBean
import com.lorvetro.module.bean.UserBean
import com.lorvetro.module.dialog.ConfirmPaymentDialog
import com.lorvetro.module.ui.activity.AboutUsActivity
import com.lorvetro.module.ui.activity.FeedBackActivity
import com.lorvetro.module.ui.activity.LoginActivity
import com.lorvetro.module.ui.activity.PayActivity
import com.lorvetro.module.ui.activity.RegisterOrFindActivity
import com.lorvetro.module.ui.activity.SettingActivity
import com.lorvetro.module.util.GsonUtils
import com.lorvetro.module.util.MD5Utlis
import com.lorvetro.module.util.RegularUtils
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.util.maputils.MapUtils
import com.lorvetro.module.weatherutil.BaseUiListener
import com.lorvetro.module.weatherutil.GetDataUtils
import com.lorvetro.module.weatherutil.HttpUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Servers
import testutil.startServers
import testutil.waitFor
import java.time.Duration
import java.util.TreeMap
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so each use fetches the singleton again instead of keeping one from an earlier
     * test.
     */
    private val sp get() = SPUtil.getInstance()
    /**
     * Fetched on each use because setUp starts a new server for every test.
     */
    private val api get() = Servers.api()

    @Before
    fun setUp() {
        startServers()
        RuntimeEnvironment.getApplication().applicationInfo.apply { processName = packageName }
        // Resets every login flag and stored string so nothing an earlier test saved leaks into
        // this one.
        listOf("islogin", "isloginbythird", "isrememberuser", "isrememberpwd", "isvip").forEach { sp.putBoolean(it, false) }
        listOf("userbean", "username", "userpwd", "othername", "openid", "logintype").forEach { sp.putString(it, "") }
    }

    @After
    fun tearDown() {
        Servers.shutdown()
        // Also clears the https values set in thirdParty and the values that offline writes back.
        listOf("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort").forEach { System.clearProperty(it) }
    }

    /**
     * Turns the async HttpUtils callback into a blocking result through a one-slot queue. Success
     * gives the response body and failure gives "FAIL <msg>". If neither callback arrives within 5
     * s, the poll returns null and !! throws.
     */
    private fun call(p: Map<String, String>, service: String): String {
        val q = ArrayBlockingQueue<String>(1)
        HttpUtils.getData(TreeMap(p), service, object : HttpUtils.RequestCallback {
            override fun onSuccess(data: String) { q.put(data) }
            override fun onFailure(msg: String?, e: Exception?) { q.put("FAIL $msg") }
        })
        return q.poll(5, TimeUnit.SECONDS)!!
    }

    private fun msgOf(json: String) = JSONObject(json).getString("msg")
    /**
     * Requests a code first so the stub records one, then registers with that code as read back
     * from api.code(m). The registration must answer with msg OK.
     */
    private fun register(m: String, p: String) {
        call(mapOf("mobile" to m, "package" to "x"), "passport.regcode")
        assertEquals("OK", msgOf(call(mapOf("mobile" to m, "code" to api.code(m), "password" to p), "passport.registerByMobile")))
    }
    /**
     * Sends the MD5 of the password, while register sends it plain.
     */
    private fun login(m: String, p: String) = call(mapOf("mobile" to m, "password" to MD5Utlis.md5(p)), "passport.loginMobile")
    /**
     * Does what a completed login would do without using any screen. It registers, optionally
     * marks the account VIP on the server, logs in, and stores the flags and user JSON the
     * activities read. It returns the id the server assigned.
     */
    private fun signIn(m: String, p: String, vip: Boolean = false): Int {
        register(m, p)
        if (vip) api.makeVip(m)
        val u = login(m, p)
        sp.putBoolean("islogin", true); sp.putString("username", m); sp.putString("userpwd", p); sp.putString("userbean", u)
        return GsonUtils.parseObject(u, UserBean::class.java).data.id
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    /**
     * With done left null, done?.isFinishing != false is null != false, which is true, so only the
     * toast text counts. With an activity, the wait also needs it to be finishing.
     */
    private fun waitToast(t: String, done: Activity? = null) = waitFor { toast() == t && done?.isFinishing != false }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : Activity> start(c: Class<T>, i: Intent? = null): T = Robolectric.buildActivity(c, i).setup().get()
    /**
     * Idles after the click so work posted to the main thread runs before the next assertion.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * Pops the next recorded start, so back-to-back calls see successive intents.
     */
    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity
    /**
     * Finds the confirm DialogFragment by its tag text and presses its yes button. The !! fails if
     * no dialog with that tag is showing.
     */
    private fun Activity.dialogYes(tag: String) {
        (this as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag)!!.requireView()
            .findViewById<View>(R.id.btn_dialog_yes).performClick()
        idle()
    }
    /**
     * Writes the proxy properties back after shutdown, so requests still go to the same local
     * port. Nothing answers there now, so every call fails.
     */
    private fun offline() {
        val port = System.getProperty("http.proxyPort")
        Servers.shutdown()
        System.setProperty("http.proxyHost", "127.0.0.1"); System.setProperty("http.proxyPort", port)
    }

    @Test
    fun settings() {
        val c = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val a = c.get()
        assertEquals("立即登录", a.text(R.id.tv_user_name))
        // The clicks run logged out, so the account row opens login and the pay banner opens
        // PayActivity.
        a.click(R.id.rl_user); assertEquals(LoginActivity::class.java.name, a.next().component!!.className)
        a.click(R.id.iv_me_top); assertEquals(PayActivity::class.java.name, a.next().component!!.className)
        a.click(R.id.rl_about_us); assertEquals(AboutUsActivity::class.java.name, a.next().component!!.className)
        a.click(R.id.rl_mine_feedback); assertEquals(FeedBackActivity::class.java.name, a.next().component!!.className)
        a.click(R.id.rl_mine_update); assertEquals("当前为最新版本", toast())
        a.click(R.id.rl_mine_zhuxiao); assertEquals("未登录", toast())
        signIn("13900000012", "abc123", vip = true)
        // Pausing and resuming makes the screen pick up the login that signIn stored.
        c.pause().resume()
        assertEquals("13900000012", a.text(R.id.tv_user_name))
        assertTrue(a.text(R.id.tv_me_tip).matches(Regex("会员到期时间: \\d{4}-\\d\\d-\\d\\d")))
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_me_top).visibility)
        // performClick still fires on a GONE view, so this reaches the handler's VIP branch.
        a.click(R.id.iv_me_top); assertEquals("您已成为VIP", toast())
        a.click(R.id.rl_user); assertTrue(a.supportFragmentManager.findFragmentByTag("退出登录")!!.isAdded)
        a.click(R.id.rl_mine_zhuxiao); a.dialogYes("注销")
        waitToast("注销成功")
        assertFalse(sp.getBoolean("islogin")); assertEquals("", sp.getString("userbean"))
        assertEquals("立即登录", a.text(R.id.tv_user_name))
        // The account is deleted on the server as well, so the same credentials are now rejected.
        assertEquals("账号或密码错误", msgOf(login("13900000012", "abc123")))
    }

    @Test
    fun about() {
        val a = start(AboutUsActivity::class.java)
        assertEquals("1.0.0", a.text(R.id.appVersion))
        assertTrue(a.text(R.id.email).contains("support@support.example"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.kefu).visibility)
        // Checks that the filing link starts a VIEW-style intent carrying the site address.
        a.click(R.id.beian); assertEquals("https://beian.miit.gov.cn", a.next().dataString)
        a.click(R.id.rl_user_private); var i = a.next()
        assertEquals(WebViewActivity::class.java.name, i.component!!.className); assertEquals(5, i.getIntExtra("type_key", 0))
        a.click(R.id.rl_sdk_list); i = a.next(); assertEquals(4, i.getIntExtra("type_key", 0))
        a.click(R.id.delete); assertEquals("未登录", toast())
        BaseApplication.channel = "_vivo"
        // The channel is changed only while v is created. The finally puts the default back even
        // if start throws, because the value is static.
        val v = try { start(AboutUsActivity::class.java) } finally { BaseApplication.channel = "_yingyongbao" }
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.kefu).visibility)
        signIn("13900000013", "abc123")
        v.click(R.id.delete); v.dialogYes("注销")
        waitToast("注销成功")
        // After a successful unregister, the confirm dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(sp.getBoolean("islogin"))
        assertEquals("账号或密码错误", msgOf(login("13900000013", "abc123")))
    }

    @Test
    fun phoneLogin() {
        register("13900000014", "abc123")
        val a = start(LoginActivity::class.java)
        a.type(R.id.tv_user_name, "139"); a.type(R.id.tv_user_pwd, "abc123")
        // The agreement box must be ticked before the input is even checked.
        a.click(R.id.tv_login); assertEquals("请先勾选下方按钮", toast())
        a.click(R.id.smooth_cb)
        // "139" fails the phone-number rule, so no request is sent.
        a.click(R.id.tv_login); assertEquals("请输入正确的账号或密码", toast())
        a.type(R.id.tv_user_name, "13900000014"); a.type(R.id.tv_user_pwd, "wrong123")
        a.click(R.id.tv_login); waitToast("账号或密码错误")
        assertFalse(sp.getBoolean("islogin"))
        a.type(R.id.tv_user_pwd, "abc123")
        a.click(R.id.tv_login); waitToast("登录成功", a)
        assertTrue(sp.getBoolean("islogin"))
        assertEquals("13900000014", sp.getString("username"))
        assertEquals(10001, GetDataUtils.userData().data.id)
        // Cleared so the earlier "登录成功" toast cannot satisfy the next wait.
        ShadowToast.reset()
        val b = start(LoginActivity::class.java)
        // A new login screen fills in the remembered name and password, then logs in without any
        // click.
        assertEquals("13900000014", b.text(R.id.tv_user_name)); assertEquals("abc123", b.text(R.id.tv_user_pwd))
        waitToast("登录成功", b)
    }

    @Test
    fun thirdParty() {
        val c = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val a = c.get()
        a.click(R.id.smooth_cb)
        // These two ids are the third-party buttons. The test only checks their refusal toasts,
        // because neither client is available under Robolectric.
        a.click(R.id.iv_login_wx); assertEquals("您的设备未安装微信客户端", toast())
        a.click(R.id.iv_login_qq); assertEquals("QQ登录不可用", toast())
        // Both a cancelled and a denied authorisation close the entry activity without any
        // request.
        for (e in listOf(BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED)) {
            val w = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
            w.onResp(SendAuth.Resp().apply { errCode = e })
            assertTrue(w.isFinishing)
        }
        // Sends https traffic to the same local port, so the code exchange for "c1" reaches the
        // stub. The stub's answer there ends in the request-error toast.
        System.setProperty("https.proxyHost", "127.0.0.1"); System.setProperty("https.proxyPort", System.getProperty("http.proxyPort"))
        val w = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        w.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c1" })
        waitToast("请求错误，请重试", w)
        // Feeds a successful third-party result (ret 0, openid QQ01) straight to the listener.
        // That starts the background login, which sets the isloginbythird flag and logintype "1".
        BaseUiListener(RuntimeEnvironment.getApplication()).onComplete(JSONObject("""{"ret":0,"openid":"QQ01","access_token":"t"}"""))
        waitFor { sp.getBoolean("isloginbythird") }
        assertEquals("QQ01", sp.getString("openid")); assertEquals("1", sp.getString("logintype"))
        assertEquals("OK", msgOf(sp.getString("userbean")))
        // The server now reports openid QQ01 with type 1 as bound, answering "1".
        assertEquals("1", GsonUtils.parseObject(call(mapOf("openId" to "QQ01", "type" to "1"), "passport.checkThird"), DataBean::class.java).data)
        c.pause().resume()
        // On resume the login screen sees the stored login and finishes. The extended 6 s wait
        // allows for the background call.
        waitFor(6000) { a.isFinishing }
        assertTrue(sp.getBoolean("islogin"))
    }

    @Test
    fun registerAndReset() {
        val m = "13900000016"
        val a = start(RegisterOrFindActivity::class.java, Intent().putExtra("workType", "add"))
        assertEquals("账号注册", a.text(R.id.tv_register_title))
        // The phone field is checked while typing. An invalid 11-digit number gives a toast and
        // keeps the get-code button hidden.
        a.type(R.id.et_register_phone, "12345678901"); assertEquals("手机号填写有误", toast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_getcode_2).visibility)
        a.type(R.id.et_register_phone, m)
        a.click(R.id.tv_getcode_2)
        // After a code is sent, the button shows a countdown ("30") and stops taking clicks.
        waitFor { api.code(m) != null && a.text(R.id.tv_getcode_2) == "30" }
        assertFalse(a.findViewById<View>(R.id.tv_getcode_2).isClickable)
        a.type(R.id.et_register_code, "000000"); a.type(R.id.et_register_pwd, "abc123")
        a.click(R.id.tv_register_btn_2); assertEquals("请先勾选下方按钮", toast())
        a.click(R.id.smooth_cb)
        // "000000" is rejected here because it is not the code the stub recorded for m.
        a.click(R.id.tv_register_btn_2); waitToast("验证码错误")
        a.type(R.id.et_register_code, api.code(m))
        a.click(R.id.tv_register_btn_2); waitToast("注册成功", a)
        assertEquals("OK", msgOf(login(m, "abc123")))
        // The same activity with workType "reset" works as password recovery. The new password
        // replaces the old one on the server.
        val r = start(RegisterOrFindActivity::class.java, Intent().putExtra("workType", "reset"))
        assertEquals("找回密码", r.text(R.id.tv_register_title))
        r.type(R.id.et_register_phone, m); r.click(R.id.tv_getcode_2)
        waitFor { api.code(m) != null }
        r.type(R.id.et_register_code, api.code(m)); r.type(R.id.et_register_pwd, "new456")
        r.click(R.id.tv_register_btn_2); waitToast("密码修改成功", r)
        assertEquals("OK", msgOf(login(m, "new456")))
        assertEquals("账号或密码错误", msgOf(login(m, "abc123")))
    }

    @Test
    fun pay() {
        val a = start(PayActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter lists four plans.
        assertEquals(4, rv.adapter!!.itemCount)
        // Buying while logged out goes to the login screen.
        a.click(R.id.tv_btn_buy); assertEquals(LoginActivity::class.java.name, a.next().component!!.className)
        signIn("13900000017", "abc123")
        a.click(R.id.ck_wechat_pay)
        // The two pay-method boxes are exclusive: checking one unchecks the other.
        assertFalse(a.findViewById<CheckBox>(R.id.ck_ali_pay).isChecked); assertTrue(a.findViewById<CheckBox>(R.id.ck_wechat_pay).isChecked)
        a.click(R.id.tv_btn_buy)
        val d = ShadowDialog.getLatestDialog() as ConfirmPaymentDialog
        d.findViewById<View>(R.id.confirm_btn).performClick(); idle()
        // The confirm dialog's button on the first method checks for its app and stops with this
        // toast, because none is installed.
        assertEquals("微信未安装", toast())
        // Registers the package the other pay method looks for, so that path goes on to open its
        // page.
        shadowOf(a.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.eg.android.AlipayGphone"; applicationInfo = ApplicationInfo().apply { packageName = "com.eg.android.AlipayGphone" }
        })
        a.click(R.id.ck_ali_pay)
        // Selects the plan at adapter position 1.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rl_pay_item).performClick(); idle()
        a.click(R.id.tv_btn_buy)
        assertTrue(toast()!!.endsWith("即将进入后台运行"))
        val web = (a.findViewById<LinearLayout>(R.id.web).getChildAt(0) as FrameLayout).getChildAt(0) as WebView
        val url = shadowOf(web).lastLoadedUrl
        // The trailing "&" pins the plan code exactly, so "code=VIP10" would not match.
        assertTrue(url, url.contains("type=ALI") && url.contains("code=VIP1&"))
        // Moves the looper 8 s ahead so the delayed result dialog appears. Its positive button
        // then asks the server, which has no payment recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitToast("支付失败")
        // After the server marks the account VIP, the refreshed user JSON makes buy refuse at
        // once.
        api.makeVip("13900000017"); sp.putString("userbean", login("13900000017", "abc123"))
        a.click(R.id.tv_btn_buy); assertEquals("您已是VIP", toast())
    }

    @Test
    fun feedback() {
        val id = signIn("13900000018", "abc123")
        val a = start(FeedBackActivity::class.java)
        a.click(R.id.btn_submit); assertEquals("请输入反馈内容", toast())
        // Empty content is refused locally, so the server has received no feedback.
        assertTrue(api.feedback().isEmpty())
        a.type(R.id.et_content, "很好用"); a.type(R.id.et_contact, "qq123")
        a.click(R.id.btn_submit); waitToast("提交成功", a)
        // The submission carries the content, the contact and the signed-in user id, sent as a
        // string.
        assertEquals(listOf(mapOf("content" to "很好用", "contact" to "qq123", "userid" to "$id")), api.feedback())
    }

    @Test
    fun signature() {
        // A MockWebServer stands in as the proxy for one call, so the exact signed form body the
        // app sends can be captured. The real proxy port is restored in finally.
        val rec = MockWebServer()
        rec.enqueue(MockResponse().setBody("{}")); rec.start()
        val port = System.getProperty("http.proxyPort")
        System.setProperty("http.proxyPort", "${rec.port}")
        try { call(mapOf("openId" to "zz", "type" to "0"), "passport.checkThird") } finally { System.setProperty("http.proxyPort", port) }
        val body = rec.takeRequest().body.readUtf8(); rec.shutdown()
        // Posts a raw body through OkHttp's default proxy selector, which follows the http.proxy
        // system properties, so it reaches the stub.
        fun post(b: String) = OkHttpClient().newCall(Request.Builder().url("http://www.weather-api.example/api.php")
            .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), b)).build()).execute().use { it.code() }
        // The unchanged body passes. Changing a parameter value or the service name gets 403, so
        // the signature covers both.
        assertEquals(200, post(body))
        assertEquals(403, post(body.replace("openId=zz", "openId=zy")))
        assertEquals(403, post(body.replace("service=passport.checkThird", "service=passport.loginThird")))
    }

    @Test
    fun rules() {
        val src = TreeMap(mapOf("a" to "3", "b" to "1", "c" to "2"))
        val s = MapUtils.sortMapByValue(src)
        // Keys come out ordered by value: b=1, c=2, a=3.
        assertEquals(listOf("b", "c", "a"), s.keys.toList())
        s["z"] = "0"
        // The result is a separate map: src keeps 3 entries. "z" is appended last even though "0"
        // is the smallest value, so later puts are not re-sorted.
        assertEquals(3, src.size); assertEquals("z", s.keys.last())
        assertTrue(RegularUtils.validatePhoneNumber("13800138000") && RegularUtils.validatePhoneNumber("19912345678"))
        // Rejected: null, empty, a number starting 12, 10 or 12 digits, a letter, and a leading
        // space.
        listOf(null, "", "12800138000", "1380013800", "138001380001", "1380013800a", " 13800138000").forEach { assertFalse(it, RegularUtils.validatePhoneNumber(it)) }
        assertTrue(RegularUtils.isPassword("abc12!") && RegularUtils.isPassword("a".repeat(16)))
        // Six to sixteen characters are accepted, symbols included. Five, seventeen and text with
        // a space are refused.
        listOf(null, "abc12", "a".repeat(17), "abc 123").forEach { assertFalse(it, RegularUtils.isPassword(it)) }
    }

    @Test
    fun loginState() {
        sp.putString("userbean", """{"msg":"OK","data":{"id":77,"vip":13,"vipexpiretime":"2099-01-01 00:00:00"}}""")
        sp.putBoolean("isloginbythird", true)
        val c = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val a = c.get()
        // The stored user and the third-party flag alone do not count as logged in. The screen
        // goes by islogin.
        assertEquals("立即登录", a.text(R.id.tv_user_name))
        a.click(R.id.rl_mine_zhuxiao); assertEquals("未登录", toast())
        sp.putBoolean("islogin", true)
        c.pause().resume()
        // With no nickname, the name falls back to "用户" plus the id. An expiry in 2099 shows as
        // permanent.
        assertEquals("用户77", a.text(R.id.tv_user_name)); assertEquals("会员到期时间: 永久", a.text(R.id.tv_me_tip))
        // Displaying a VIP user also writes the isvip flag.
        assertTrue(sp.getBoolean("isvip"))
        // A stored third-party nickname takes over the displayed name.
        sp.putString("othername", "小明"); c.pause().resume()
        assertEquals("小明", a.text(R.id.tv_user_name))
        a.click(R.id.rl_user); a.dialogYes("退出登录")
        assertEquals("退出成功", toast())
        // Logging out clears all three flags.
        assertFalse(sp.getBoolean("islogin") || sp.getBoolean("isloginbythird") || sp.getBoolean("isvip"))
        assertEquals("立即登录", a.text(R.id.tv_user_name))
        assertFalse(GetDataUtils.isVip()); assertNull(GetDataUtils.userData()); assertEquals("", GetDataUtils.vipExpireTime())
        sp.putString("userbean", "not json")
        // Malformed user JSON gives false and "" instead of throwing.
        assertFalse(GetDataUtils.isVip()); assertEquals("", GetDataUtils.vipExpireTime())
    }

    @Test
    fun offlineAndErrors() {
        signIn("13900000019", "abc123")
        offline()
        val s = start(SettingActivity::class.java)
        s.click(R.id.rl_mine_zhuxiao); s.dialogYes("注销")
        // A failed unregister keeps the local login.
        waitToast("注销失败")
        assertTrue(sp.getBoolean("islogin"))
        val l = start(LoginActivity::class.java)
        l.type(R.id.tv_user_name, "13900000019"); l.type(R.id.tv_user_pwd, "abc123"); l.click(R.id.smooth_cb)
        l.click(R.id.tv_login); waitToast("请求失败，请重试")
        val f = start(FeedBackActivity::class.java)
        f.type(R.id.et_content, "x"); f.click(R.id.btn_submit); waitToast("提交失败，请重试")
        // Failed feedback leaves the screen open so the text can be sent again.
        assertFalse(f.isFinishing)
        val b = start(AboutUsActivity::class.java)
        b.click(R.id.delete); b.dialogYes("注销")
        waitToast("注销失败")
        // On the about screen the confirm dialog closes even when unregistering fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun unregisterRefused() {
        // User 77 is only stored locally, with no account on the stub, so the server refuses to
        // unregister it.
        sp.putBoolean("islogin", true); sp.putString("userbean", """{"msg":"OK","data":{"id":77}}""")
        for ((c, id) in listOf(SettingActivity::class.java to R.id.rl_mine_zhuxiao, AboutUsActivity::class.java to R.id.delete)) {
            // Reset each round so the first screen's failure toast cannot satisfy the second wait.
            ShadowToast.reset()
            val a = start(c)
            a.click(id); a.dialogYes("注销")
            waitToast("注销失败")
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        assertTrue(sp.getBoolean("islogin"))
    }

    @Test
    fun registerTaken() {
        val m = "13900000020"
        register(m, "abc123")
        val a = start(RegisterOrFindActivity::class.java, Intent().putExtra("workType", "add"))
        a.type(R.id.et_register_phone, m); a.click(R.id.tv_getcode_2)
        waitFor { api.code(m) != null }
        a.type(R.id.et_register_code, api.code(m)); a.type(R.id.et_register_pwd, "xyz789"); a.click(R.id.smooth_cb)
        // A number that is already registered is refused after the code step. No credentials are
        // remembered, and the screen stays open.
        a.click(R.id.tv_register_btn_2); waitToast("该手机号已注册")
        assertFalse(a.isFinishing); assertFalse(sp.getBoolean("isrememberuser")); assertEquals("", sp.getString("userpwd"))
    }

    @Test
    fun wxLoginRefused() {
        val w = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        val c = WXEntryActivity::class.java
        @Suppress("UNCHECKED_CAST")
        (c.getDeclaredField("map").apply { isAccessible = true }.get(w) as MutableMap<String, String>).putAll(mapOf("openId" to "WX09", "type" to "0"))
        c.getDeclaredMethod("wxLogin").apply { isAccessible = true }.invoke(w)
        waitToast("请求错误，请重试", w)
        // The refused login leaves no third-party login stored.
        assertFalse(sp.getBoolean("isloginbythird"))
    }
}
